/*
 * Two callbacks for a screen: show a named bundle folder, or show a message.
 */
package com.obvotor.chongmai.activty;

public interface IMainView {
    void load(String name);
    void upDate(String msg);
}
