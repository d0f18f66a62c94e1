/*
 * Declares the operations MainModel implements: loading, unzipping, reporting status and saving
 * version info.
 */
package com.obvotor.chongmai.model;

public interface IMainModel {
    void loadFile();
    void doZipExtractorWork(String name);
    void upDate(String msg);
    void saveInfo();

}
