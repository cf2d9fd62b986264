/*
 * Reads payment/products' array into a list of Item, each wrapping a Product; the product helper
 * is shared with RequestOrdersParser, which reads the same product shape.
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.resource.Item;
import com.talvetro.gamecenter.resource.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Id 210, payment/products: [{"product": PRODUCT, "item_count": N, "expire_date": S}, ...], PRODUCT
 * being {"id", "identifier", "type", "duration" (days), "price"}.
 */
final class ItemsParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONArray list = new JSONArray(text);
        List<Item> items = new ArrayList<Item>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Item item = new Item();
            // Every entry must carry a "product" object; without one the whole list fails.
            item.product = product(o.getJSONObject("product"));
            item.itemCount = o.optInt("item_count");
            item.expireDate = o.optLong("expire_date");
            items.add(item);
        }
        return items;
    }

    static Product product(JSONObject o) throws Exception {
        Product product = new Product();
        product.id = o.getString("id");
        product.identifier = o.getString("identifier");
        product.type = o.optInt("type");
        product.duration = o.optInt("duration");
        // An absent price reads as NaN from optDouble and stays NaN as a float, not 0; absent type
        // and duration read as 0.
        product.price = (float) o.optDouble("price");
        return product;
    }
}
