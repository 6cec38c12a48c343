package vn.com.mimenix.projectbase.model;

import java.io.Serializable;

/**
 * Base of the data objects a request answer is read into (with Gson, by the field names the
 * subclasses declare).
 */
public class VegaObject implements Serializable {
    /**
     * A fixed id keeps serialized objects readable across builds while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
}
