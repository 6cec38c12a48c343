/*
 * Pairs a card type string with its card name, both public fields.
 */
package vn.com.mimenix.clipvn.object;

public class CardTypeObj {
	public String CardType;
	public String CardName;
	public CardTypeObj(String type,String name) {
		CardType = type;
		CardName = name;
	}
}
