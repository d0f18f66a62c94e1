/*
 * Holds a reply made of a status code, a first-registration value kept as an int, and a list of
 * user records, each with an int id and phone, nickname and head image strings. Both classes are
 * plain getter and setter holders with no checks of their own.
 */
package com.obvotor.chongmai.entity;

import java.util.List;

public class Bean_qq_last {

    private int StatusCode;
    /**
     * An int, not a boolean, so any number can be stored here; the meaning of each value is not
     * set by this class.
     */
    private int IsFirstReg;
    private List<DataBean> data;

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int StatusCode) {
        this.StatusCode = StatusCode;
    }

    public int getIsFirstReg() {
        return IsFirstReg;
    }

    public void setIsFirstReg(int IsFirstReg) {
        this.IsFirstReg = IsFirstReg;
    }

    /**
     * Returns the list itself, not a copy, and null until setData runs, so callers must check for
     * null before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without an outer instance.
     */
    public static class DataBean {

        private int Id;
        private String Phone;
        private String NickName;
        private String HeadImg;

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public String getPhone() {
            return Phone;
        }

        public void setPhone(String Phone) {
            this.Phone = Phone;
        }

        public String getNickName() {
            return NickName;
        }

        public void setNickName(String NickName) {
            this.NickName = NickName;
        }

        public String getHeadImg() {
            return HeadImg;
        }

        public void setHeadImg(String HeadImg) {
            this.HeadImg = HeadImg;
        }
    }
}
