package sdk.platform;

import java.util.HashMap;

/**
 * The Google Play client; the engine's side fills _priceMap with each product's USD price.
 */
public class SdkClientImpl {
	public static HashMap<String, Integer> _priceMap = new HashMap<String, Integer>();
}
