/*
 * Stand-in for the MyCard payment SDK's settings: the extra under which the pay screen
 * hands back its result JSON (returnCode, payResult, returnMsg).
 */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
	public static final String PaySDK_Result = "PaySDK_Result";
}
