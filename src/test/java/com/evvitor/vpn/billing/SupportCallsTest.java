/*
 * Tests, from inside the package, how BillingResult forms its message and success flag, and how
 * Inventory files purchases by SKU.
 */
package com.evvitor.vpn.billing;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The billing support classes (Inventory is package-private): results and the inventory. */
public class SupportCallsTest {

    @Test
    public void billingResultMessagesAndSuccess() {
        // A null or blank message gives just the response description; otherwise the description
        // follows the message in brackets.
        String desc = IabHelper.getResponseDesc(1);
        assertEquals(desc, new BillingResult(1, null).getMessage());
        assertEquals(desc, new BillingResult(1, " ").getMessage());
        assertEquals("m (response: " + desc + ")", new BillingResult(1, "m").getMessage());
        // Only code 0 counts as success; positive and negative codes do not.
        assertTrue(new BillingResult(0, "").isSuccess());
        assertFalse(new BillingResult(1, "").isSuccess());
        assertFalse(new BillingResult(-1001, "").isSuccess());
    }

    @Test
    public void inventoryPurchasedSkusByTypeAndSameSkuReplaced() throws Exception {
        Inventory inventory = new Inventory();
        inventory.addPurchase(purchase("subs", "a"));
        inventory.addPurchase(purchase("inapp", "b"));
        Purchase again = purchase("subs", "b");
        // A second purchase with SKU "b" replaces the in-app one, so "b" is now listed under subs
        // and the in-app list is empty.
        inventory.addPurchase(again);
        List<String> subs = inventory.getPurchasedSkus("subs");
        // The list is sorted so the check does not depend on the inventory's order.
        Collections.sort(subs);
        assertEquals(Arrays.asList("a", "b"), subs);
        assertTrue(inventory.getPurchasedSkus("inapp").isEmpty());
        assertSame(again, inventory.getPurchase("b"));
    }

    private static Purchase purchase(String type, String sku) throws Exception {
        // Purchases are built from JSON holding only productId; the constructor is declared to
        // throw, hence the throws clause.
        return new Purchase(type, "{\"productId\":\"" + sku + "\"}", "sig");
    }
}
