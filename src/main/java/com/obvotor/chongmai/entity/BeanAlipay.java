/*
 * Holds one response made of a success flag, an error code, a message, a page count and a nested
 * ObBean whose fields cover payment accounts and keys, mail and message credentials, three
 * distribution values and several text blocks. Every field is private and has a plain getter and
 * setter pair, so the class keeps no rules of its own: callers or a serializer fill it field by
 * field and read the same values back. Until a setter runs, the boolean reads false, the ints read
 * 0, the doubles 0.0 and the strings null.
 */
package com.obvotor.chongmai.entity;

/*支付宝收款实体*/
public class BeanAlipay {
    /**
     * Defaults to false, so isState returns false for any instance whose flag was never set.
     */
    private boolean state;

    /**
     * The is-prefix getter is the JavaBeans read accessor for a boolean property named state,
     * which bean-style mappers pair with setState.
     */
    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * Returns 0 when no code was set, so a code of 0 cannot be told apart from an absent one.
     */
    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the held ObBean itself, not a copy, so changes made through it are seen by everyone
     * holding this bean; null until setOb runs.
     */
    public ObBean getOb() {
        return ob;
    }

    public void setOb(ObBean ob) {
        this.ob = ob;
    }

    /**
     * Reads 0 until set; no check ties it to the message or to ob.
     */
    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    /**
     * These fields sit after the accessors that use them; Java resolves members regardless of
     * their order in the source, so this placement changes nothing.
     */
    private int errorcode;
    private String message;
    private ObBean ob;
    private int pagecount;

    /**
     * Static nested, so it can be created without a BeanAlipay instance, which reflective mappers
     * need in order to build it on their own.
     */
    public static class ObBean {
        /**
         * Fields are declared in alphabetical order while the accessors below follow another
         * order, so a new field needs its declaration here and its getter and setter pair further
         * down.
         */
        private String c_alipayaccount;
        private String c_alipaycollaboratorID;
        private String c_alipayprivatekey;
        private String c_alipaypublickey;
        private String c_alipaysafetycheckcode;
        private String c_apiurl;
        private String c_copyright;
        private String c_customerservice;
        /**
         * The three distribution values are doubles, so sums and comparisons carry binary
         * rounding; for example 0.1 + 0.2 yields 0.30000000000000004, not 0.3.
         */
        private double c_distributionone;
        private double c_distributionthree;
        private double c_distributiontwo;
        private String c_emailnumber;
        private String c_emailpwd;
        private String c_emailserver;
        /**
         * An int that reads 0 until set, so an unset id looks the same as an id of 0.
         */
        private int c_id;
        private String c_jianjie;
        private String c_logo;
        private String c_messagenumber;
        private String c_messagepwd;
        private String c_messageurl;
        private String c_name;
        private String c_nepal;
        private String c_qrcode;
        private String c_registrationprotocol;
        private String c_serviceagreement;
        private String c_slogan;
        /**
         * Like c_yajin, a double that reads 0.0 until set.
         */
        private double c_thedoor;
        private String c_wxappid;
        private String c_wxappsecret;
        private String c_wxmerchantkey;
        private String c_wxmerchantnumber;
        private double c_yajin;

        public int getC_id() {
            return c_id;
        }

        public void setC_id(int c_id) {
            this.c_id = c_id;
        }

        public String getC_name() {
            return c_name;
        }

        public void setC_name(String c_name) {
            this.c_name = c_name;
        }

        public String getC_apiurl() {
            return c_apiurl;
        }

        public void setC_apiurl(String c_apiurl) {
            this.c_apiurl = c_apiurl;
        }

        public String getC_logo() {
            return c_logo;
        }

        public void setC_logo(String c_logo) {
            this.c_logo = c_logo;
        }

        public String getC_qrcode() {
            return c_qrcode;
        }

        public void setC_qrcode(String c_qrcode) {
            this.c_qrcode = c_qrcode;
        }

        public String getC_slogan() {
            return c_slogan;
        }

        public void setC_slogan(String c_slogan) {
            this.c_slogan = c_slogan;
        }

        public String getC_nepal() {
            return c_nepal;
        }

        public void setC_nepal(String c_nepal) {
            this.c_nepal = c_nepal;
        }

        public String getC_wxappid() {
            return c_wxappid;
        }

        public void setC_wxappid(String c_wxappid) {
            this.c_wxappid = c_wxappid;
        }

        public String getC_wxappsecret() {
            return c_wxappsecret;
        }

        public void setC_wxappsecret(String c_wxappsecret) {
            this.c_wxappsecret = c_wxappsecret;
        }

        public String getC_wxmerchantnumber() {
            return c_wxmerchantnumber;
        }

        public void setC_wxmerchantnumber(String c_wxmerchantnumber) {
            this.c_wxmerchantnumber = c_wxmerchantnumber;
        }

        public String getC_wxmerchantkey() {
            return c_wxmerchantkey;
        }

        public void setC_wxmerchantkey(String c_wxmerchantkey) {
            this.c_wxmerchantkey = c_wxmerchantkey;
        }

        public String getC_alipayaccount() {
            return c_alipayaccount;
        }

        public void setC_alipayaccount(String c_alipayaccount) {
            this.c_alipayaccount = c_alipayaccount;
        }

        public String getC_alipaysafetycheckcode() {
            return c_alipaysafetycheckcode;
        }

        public void setC_alipaysafetycheckcode(String c_alipaysafetycheckcode) {
            this.c_alipaysafetycheckcode = c_alipaysafetycheckcode;
        }

        public String getC_alipaycollaboratorID() {
            return c_alipaycollaboratorID;
        }

        public void setC_alipaycollaboratorID(String c_alipaycollaboratorID) {
            this.c_alipaycollaboratorID = c_alipaycollaboratorID;
        }

        /**
         * Returns the key string exactly as stored; the setter does no format or null check.
         */
        public String getC_alipayprivatekey() {
            return c_alipayprivatekey;
        }

        public void setC_alipayprivatekey(String c_alipayprivatekey) {
            this.c_alipayprivatekey = c_alipayprivatekey;
        }

        public String getC_alipaypublickey() {
            return c_alipaypublickey;
        }

        public void setC_alipaypublickey(String c_alipaypublickey) {
            this.c_alipaypublickey = c_alipaypublickey;
        }

        public String getC_emailserver() {
            return c_emailserver;
        }

        public void setC_emailserver(String c_emailserver) {
            this.c_emailserver = c_emailserver;
        }

        public String getC_emailnumber() {
            return c_emailnumber;
        }

        public void setC_emailnumber(String c_emailnumber) {
            this.c_emailnumber = c_emailnumber;
        }

        public String getC_emailpwd() {
            return c_emailpwd;
        }

        public void setC_emailpwd(String c_emailpwd) {
            this.c_emailpwd = c_emailpwd;
        }

        public String getC_messageurl() {
            return c_messageurl;
        }

        public void setC_messageurl(String c_messageurl) {
            this.c_messageurl = c_messageurl;
        }

        public String getC_messagenumber() {
            return c_messagenumber;
        }

        public void setC_messagenumber(String c_messagenumber) {
            this.c_messagenumber = c_messagenumber;
        }

        public String getC_messagepwd() {
            return c_messagepwd;
        }

        public void setC_messagepwd(String c_messagepwd) {
            this.c_messagepwd = c_messagepwd;
        }

        public String getC_registrationprotocol() {
            return c_registrationprotocol;
        }

        public void setC_registrationprotocol(String c_registrationprotocol) {
            this.c_registrationprotocol = c_registrationprotocol;
        }

        /**
         * The distribution setters accept any double, including negatives and NaN, with no range
         * check.
         */
        public double getC_distributionone() {
            return c_distributionone;
        }

        public void setC_distributionone(double c_distributionone) {
            this.c_distributionone = c_distributionone;
        }

        public double getC_distributiontwo() {
            return c_distributiontwo;
        }

        public void setC_distributiontwo(double c_distributiontwo) {
            this.c_distributiontwo = c_distributiontwo;
        }

        public double getC_distributionthree() {
            return c_distributionthree;
        }

        public void setC_distributionthree(double c_distributionthree) {
            this.c_distributionthree = c_distributionthree;
        }

        public String getC_customerservice() {
            return c_customerservice;
        }

        public void setC_customerservice(String c_customerservice) {
            this.c_customerservice = c_customerservice;
        }

        public String getC_copyright() {
            return c_copyright;
        }

        public void setC_copyright(String c_copyright) {
            this.c_copyright = c_copyright;
        }

        public String getC_serviceagreement() {
            return c_serviceagreement;
        }

        public void setC_serviceagreement(String c_serviceagreement) {
            this.c_serviceagreement = c_serviceagreement;
        }

        public String getC_jianjie() {
            return c_jianjie;
        }

        public void setC_jianjie(String c_jianjie) {
            this.c_jianjie = c_jianjie;
        }

        public double getC_thedoor() {
            return c_thedoor;
        }

        public void setC_thedoor(double c_thedoor) {
            this.c_thedoor = c_thedoor;
        }

        public double getC_yajin() {
            return c_yajin;
        }

        public void setC_yajin(double c_yajin) {
            this.c_yajin = c_yajin;
        }
    }
}
