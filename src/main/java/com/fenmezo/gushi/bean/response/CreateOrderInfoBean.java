/*
 * Wraps a single OrderInfo record made of string fields plus one int productCount, exposed only
 * through matching getters and setters. OrderInfo is a non-static inner class, so each instance is
 * bound to the CreateOrderInfoBean that created it. Nothing in either class validates, formats or
 * links the fields.
 */
package com.fenmezo.gushi.bean.response;

public class CreateOrderInfoBean {

    /**
     * Null until setOrderInfo runs; getOrderInfo hands back this same object, so edits made
     * through it change the bean.
     */
    private OrderInfo orderInfo;

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    /**
     * Non-static, so outside this class an instance must be made with an enclosing object, as in
     * bean.new OrderInfo(), and it keeps a reference to that bean.
     */
    public class OrderInfo{

        /**
         * amount is kept as text, not a number, so callers that compute with it must parse it and
         * decide how to treat null or malformed values.
         */
        private String amount;
        private String appid;
        private String applicationID;
        private String attach;
        private String callbackUrl;
        /**
         * code_url, qr_code, url and callbackUrl are four separate strings; setting one does not
         * fill or change the others.
         */
        private String code_url;
        private String country;
        private String currency;
        /**
         * extReserved and attach are free-form strings kept exactly as set.
         */
        private String extReserved;
        private String merchantId;
        private String nonceStr;
        private String order;
        /**
         * order, orderId and out_trade_no are likewise independent fields, each with its own
         * accessor pair.
         */
        private String orderId;
        private String out_trade_no;
        private String packageValue;
        private String partnerId;
        private String prepayId;
        private String productCode;
        /**
         * The only non-string field. It defaults to 0 and accepts any int, including negative
         * values, because setProductCount stores whatever it is given.
         */
        private int productCount;
        private String productDesc;
        private String productName;
        private String qr_code;
        private String requestId;
        /**
         * sdkChannel is plain text; nothing here restricts it to a fixed set of values.
         */
        private String sdkChannel;
        /**
         * sign and sing are two distinct fields with separate accessors; a value written to one is
         * not visible through the other.
         */
        private String sign;
        private String sing;
        /**
         * timeStamp and nonceStr stay as strings exactly as set; no clock or random value is
         * produced here.
         */
        private String timeStamp;
        private String url;
        private String urlVer;

        /**
         * Like every getter in OrderInfo, returns the stored reference directly; unset String
         * fields come back as null.
         */
        public String getAmount() {
            return amount;
        }

        public String getAppid() {
            return appid;
        }

        public String getApplicationID() {
            return applicationID;
        }

        public String getAttach() {
            return attach;
        }

        public String getCallbackUrl() {
            return callbackUrl;
        }

        public String getCode_url() {
            return code_url;
        }

        public String getCountry() {
            return country;
        }

        public String getCurrency() {
            return currency;
        }

        public String getExtReserved() {
            return extReserved;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getOrder() {
            return order;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getProductCode() {
            return productCode;
        }

        /**
         * Returns 0 when no count has been set, which callers cannot tell apart from an explicit
         * 0.
         */
        public int getProductCount() {
            return productCount;
        }

        public String getProductDesc() {
            return productDesc;
        }

        public String getProductName() {
            return productName;
        }

        public String getQr_code() {
            return qr_code;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getSdkChannel() {
            return sdkChannel;
        }

        public String getSign() {
            return sign;
        }

        public String getSing() {
            return sing;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getUrl() {
            return url;
        }

        public String getUrlVer() {
            return urlVer;
        }

        /**
         * Setters store their argument unchanged, including null, and do not trim or reformat
         * text.
         */
        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setApplicationID(String applicationID) {
            this.applicationID = applicationID;
        }

        public void setAttach(String attach) {
            this.attach = attach;
        }

        public void setCallbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
        }

        public void setCode_url(String code_url) {
            this.code_url = code_url;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setExtReserved(String extReserved) {
            this.extReserved = extReserved;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public void setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }

        public void setPartnerId(String partnerId) {
            this.partnerId = partnerId;
        }

        public void setPrepayId(String prepayId) {
            this.prepayId = prepayId;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public void setProductCount(int productCount) {
            this.productCount = productCount;
        }

        public void setProductDesc(String productDesc) {
            this.productDesc = productDesc;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setQr_code(String qr_code) {
            this.qr_code = qr_code;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setSdkChannel(String sdkChannel) {
            this.sdkChannel = sdkChannel;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setSing(String sing) {
            this.sing = sing;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUrlVer(String urlVer) {
            this.urlVer = urlVer;
        }
    }
}
