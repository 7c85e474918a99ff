/*
 * Works on an ordered list of categories and on the available SKUs, each a value string joined by
 * ';'. initiSelect sets each category's selection from a SKU string, makes every value of the
 * first category combinable, and then calls adapNotify for each later category in turn. As a
 * result, each category is filtered only by the selections in the categories before it. getSku
 * joins the current selections back into the same format.
 */
package com.belrerel.store.ui.view.flowlayout;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * 规格选择工具：预选 SKU、计算各类别可选的属性值、拼出所选的 SKU
 */
public class AttributeTool {

    /**
     * 去除重复项，保留第一次出现的顺序
     */
    public static void removeDuplicateWithOrder(List<String> list) {
        // Because the LinkedHashSet keeps first-occurrence order, [a, b, a, c] becomes [a, b, c]
        // in the same list object.
        LinkedHashSet<String> set = new LinkedHashSet<String>(list);
        list.clear();
        list.addAll(set);
    }

    /**
     * 按 sku（各属性值以 ";" 连接）预选每个类别的属性值，并算出各类别的可选属性值
     */
    public static void initiSelect(String sku, List<AttributeCatogray> listCatogray, List<SuccessfulSkuDate> skuList) {
        String[] parts = sku == null ? new String[0] : sku.split(";");
        for (int i = 0; i < listCatogray.size(); i++) {
            AttributeCatogray catogray = listCatogray.get(i);
            // A SKU part that is not among the category's values, or a category beyond the SKU's
            // parts, leaves that category unselected with an empty name.
            int item = i < parts.length ? catogray.attri.getAliasName().indexOf(parts[i]) : -1;
            catogray.setDefaultTtem(item);
            catogray.setDefaultName(item == -1 ? "" : parts[i]);
        }
        if (listCatogray.isEmpty()) {
            return;
        }
        // 第一类属性全部可选
        List<String> first = listCatogray.get(0).attri.getSuccessfulAliasName();
        first.clear();
        first.addAll(listCatogray.get(0).attri.getAliasName());
        for (int i = 1; i < listCatogray.size(); i++) {
            adapNotify(listCatogray, skuList, i);
        }
    }

    /**
     * 重新计算第 index 个类别的可选属性值：能与前面各类别的已选值（未选视为任意）组成某个 SKU 的值，
     * 然后刷新该类别的标签
     */
    public static void adapNotify(List<AttributeCatogray> listCatogray, List<SuccessfulSkuDate> skuList, int index) {
        AttributeCatogray catogray = listCatogray.get(index);
        List<String> successful = catogray.attri.getSuccessfulAliasName();
        successful.clear();
        for (SuccessfulSkuDate skuDate : skuList) {
            String[] parts = skuDate.getVal().split(";");
            if (parts.length != listCatogray.size()) {
                continue;
            }
            boolean match = true;
            for (int k = 0; k < index && match; k++) {
                AttributeCatogray before = listCatogray.get(k);
                // For index 1 with category 0 set to Red, the SKUs Red;XL and Red;M add XL and M
                // while Blue;S adds nothing; if category 0 is unselected, all three sizes are
                // added.
                match = before.getDefaultTtem() == -1 || parts[k].equals(before.getDefaultName());
            }
            if (match && !successful.contains(parts[index])) {
                successful.add(parts[index]);
            }
        }
        if (catogray.getAdapter() != null) {
            catogray.getAdapter().notifyDataChanged();
        }
    }

    /**
     * 各类别的已选值以 ";" 连接，与 SuccessfulSkuDate.getVal() 同一格式
     */
    public static String getSku(List<AttributeCatogray> listCatogray) {
        StringBuilder sku = new StringBuilder();
        for (int i = 0; i < listCatogray.size(); i++) {
            if (i > 0) {
                sku.append(";");
            }
            sku.append(listCatogray.get(i).getDefaultName());
        }
        return sku.toString();
    }
}
