/*
 * Prints the fixed version string 1.4.0 to standard output when run.
 */
package air.com.appthishoreca.route36;

public class GetVersionCode {
	public static void main(String[] args) {
		System.out.println("1.4.0");
	}
}
