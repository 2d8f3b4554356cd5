package org.cocos2dx.lua;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's in-app products: coin packs under the store's product prefix.
 */
public class AppSku {
    static final String PRODUCT_PREFIX = "slots_jackpotmaster_";
    static final String TEST_PRODUCT_PREFIX = "slots_casinocashlinktest_";

    private static final String[] COIN_PACKS = {
            "coins_099", "coins_199", "coins_499", "coins_999", "coins_1999", "coins_4999", "coins_9999"
    };

    /**
     * The product ids; isTest picks the test products' prefix, which GoogleIapHelper maps back to
     * the store's.
     */
    public static List<String> getSkuList(boolean isTest) {
        List<String> skuList = new ArrayList<>();
        for (String coinPack : COIN_PACKS) {
            skuList.add((isTest ? TEST_PRODUCT_PREFIX : PRODUCT_PREFIX) + coinPack);
        }
        return skuList;
    }
}
