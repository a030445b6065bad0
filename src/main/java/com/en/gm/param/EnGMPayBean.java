/*
 * Holds one payment request's order, role, server and amount data for the pay param classes.
 * PayBuilder fills every field except payMMoney and payMoid, which only their setters change after
 * build. MPayParam reads the float payMoney, while SPayParam reads the string payMMoney and
 * payMoid. Apart from those two setters the bean exposes only getters, so its other fields are
 * fixed once build returns.
 */
package com.en.gm.param;

public class EnGMPayBean {
// 当前充值金额
    private float payMoney;
// 本次充值的订单号
    private String payOrderId;
// 订单名称
    private String payOrderName;
// 透传参数
    private String payExt;
// 购买物品ID
    private String payGoodsId;
// 游戏角色id
    private String payRoleId;
// 游戏角色名
    private String payRoleName;
// 游戏角色等级
    private int payRoleLevel;
// 区服id
    private String payServerId;
// 区服名
    private String payServerName;
// 金额（字符串）
    private String payMMoney;

    /**
     * Order id that SPayParam sends as moid; it has no builder method and stays null until
     * setPayMoid is called.
     */
    private String payMoid;

    public String getPayExt() {
        return payExt;
    }

    public String getPayGoodsId() {
        return payGoodsId;
    }

    public String getPayMMoney() {
        return payMMoney;
    }

    public String getPayMoid() {
        return payMoid;
    }

    /**
     * Float amount: String.valueOf turns 6f into "6.0" for MPayParam's dmoney and money, and 0.1f
     * prints as "0.1" even though a float cannot hold it exactly.
     */
    public float getPayMoney() {
        return payMoney;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public String getPayOrderName() {
        return payOrderName;
    }

    public String getPayRoleId() {
        return payRoleId;
    }

    /**
     * The primitive level defaults to 0 when payRoleLevel is never called, so an unset level and
     * level 0 look the same.
     */
    public int getPayRoleLevel() {
        return payRoleLevel;
    }

    public String getPayRoleName() {
        return payRoleName;
    }

    public String getPayServerId() {
        return payServerId;
    }

    public String getPayServerName() {
        return payServerName;
    }

    public void setPayMMoney(String payMMoney) {
        this.payMMoney = payMMoney;
    }

    public void setPayMoid(String payMoid) {
        this.payMoid = payMoid;
    }

    /**
     * Builder defaults are 0f, 0 and null, and nothing is validated, so a build with no setter
     * calls yields a bean of empty values.
     */
    public static class PayBuilder {

        private float payMoney = 0f;
        private String payOrderId = null;
        private String payOrderName = null;
        private String payExt = null;
        private String payRoleId = null;
        private String payRoleName = null;
        private int payRoleLevel = 0;
        private String payServerId = null;
        private String payServerName = null;
        private String payGoodsId = null;

        public PayBuilder payExt(String payExt) {
            this.payExt = payExt;
            return this;
        }

        public PayBuilder payGoodsId(String payGoodsId) {
            this.payGoodsId = payGoodsId;
            return this;
        }

        public PayBuilder payMoney(float payMoney) {
            this.payMoney = payMoney;
            return this;
        }

        public PayBuilder payOrderId(String payOrderId) {
            this.payOrderId = payOrderId;
            return this;
        }

        public PayBuilder payOrderName(String payOrderName) {
            this.payOrderName = payOrderName;
            return this;
        }

        public PayBuilder payRoleId(String payRoleId) {
            this.payRoleId = payRoleId;
            return this;
        }

        public PayBuilder payRoleLevel(int payRoleLevel) {
            this.payRoleLevel = payRoleLevel;
            return this;
        }

        public PayBuilder payRoleName(String payRoleName) {
            this.payRoleName = payRoleName;
            return this;
        }

        public PayBuilder payServerId(String payServerId) {
            this.payServerId = payServerId;
            return this;
        }

        public PayBuilder payServerName(String payServerName) {
            this.payServerName = payServerName;
            return this;
        }

        /**
         * Each call makes a new bean with the builder's current values; payMMoney and payMoid are
         * not copied and start null.
         */
        public EnGMPayBean build(){
            EnGMPayBean bean = new EnGMPayBean();
            bean.payMoney = this.payMoney;
            bean.payOrderId = this.payOrderId;
            bean.payOrderName = this.payOrderName;
            bean.payExt = this.payExt;
            bean.payRoleId = this.payRoleId;
            bean.payRoleName = this.payRoleName;
            bean.payRoleLevel = this.payRoleLevel;
            bean.payServerId = this.payServerId;
            bean.payServerName = this.payServerName;
            bean.payGoodsId = this.payGoodsId;
            return bean;
        }

    }
}
