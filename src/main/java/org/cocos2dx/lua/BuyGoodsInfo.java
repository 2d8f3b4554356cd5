/*
 * A mutable holder that pairs an item ID and a purchase type with an integer callback value and
 * the SkuDetails to buy. The constructor supplies all four values, and each has a plain getter and
 * setter; none of the values are checked.
 */
package org.cocos2dx.lua;

import com.android.billingclient.api.SkuDetails;

public class BuyGoodsInfo {
        private String itemID = null;
        private String buyType = null;
        private Integer callBack = null;

        private SkuDetails skuDetails = null;

        /**
         * callBack arrives as an int and is boxed, so it is non-null after construction and
         * becomes null only through setCallBack(null).
         */
        public BuyGoodsInfo(String itemID, String buyType, int callBack, SkuDetails skuDetails) {
            this.itemID = itemID;
            this.buyType = buyType;
            this.callBack = callBack;
            this.skuDetails = skuDetails;
        }


        public String getItemID() {
            return itemID;
        }

        public void setItemID(String itemID) {
            this.itemID = itemID;
        }

        public String getBuyType() {
            return buyType;
        }

        public void setBuyType(String buyType) {
            this.buyType = buyType;
        }

        public Integer getCallBack() {
            return callBack;
        }

        public void setCallBack(Integer callBack) {
            this.callBack = callBack;
        }


        public SkuDetails getSkuDetails() {
            return skuDetails;
        }

        public void setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
        }
}
