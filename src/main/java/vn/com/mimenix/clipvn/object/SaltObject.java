package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Type named for the salt answer. The salt itself is the answer's data string, which the caller
 * reads from the response; the first commit reads no field of this object.
 */
public class SaltObject extends VegaObject {
	/**
	 * Fixed UID; the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;
}
