// Stand-in for the SN2 common library (lanvivan.sn2.com), which cannot be had: the root exception.
package lanvivan.sn2.com;

/**
 * Root exception of the SN2 library, carrying a message code.
 */
public class SJcException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SJcException(String code) {
		super(code);
	}
}
