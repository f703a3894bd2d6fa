// Stand-in for Google Analytics' hit builders: build returns the fields set.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Records each setter's value via String.valueOf under plain keys such as "revenue", unlike the
 * "&"-prefixed Measurement Protocol parameters Google Analytics uses.
 */
public class HitBuilders {
	@SuppressWarnings("unchecked")
	static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> fields = new HashMap<String, String>();

		HitBuilder(String type) {
			fields.put("type", type);
		}

		T set(String name, Object value) {
			fields.put(name, String.valueOf(value));
			return (T) this;
		}

		public T setTransactionId(String id) {
			return set("transactionId", id);
		}

		public T setCurrencyCode(String code) {
			return set("currencyCode", code);
		}

		public Map<String, String> build() {
			return fields;
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			return set("affiliation", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue) {
			return set("revenue", revenue);
		}

		public TransactionBuilder setTax(double tax) {
			return set("tax", tax);
		}

		public TransactionBuilder setShipping(double shipping) {
			return set("shipping", shipping);
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() {
			super("item");
		}

		public ItemBuilder setName(String name) {
			return set("name", name);
		}

		public ItemBuilder setSku(String sku) {
			return set("sku", sku);
		}

		public ItemBuilder setCategory(String category) {
			return set("category", category);
		}

		public ItemBuilder setPrice(double price) {
			return set("price", price);
		}

		public ItemBuilder setQuantity(long quantity) {
			return set("quantity", quantity);
		}
	}
}
