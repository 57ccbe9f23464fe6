package app.net;

/**
 * this class represents a generic parameter-value pair.
 */
public class NameValue implements Cloneable{

	/**
	 * Constructor taking a name and a string value.
	 * The value may be null.
	 *
	 * @param name The name.
	 * @param value The value.
	 */
	public NameValue(String name, String value) {
		super();
		// Only the name is required. value may be null and is then left out of toString.
		if (name == null) {
			throw new IllegalArgumentException("Name may not be null");
		}
		this.name = name;
		this.value = value;
	}

	private final String name;
	private final String value;

	/**
	 * Returns the name.
	 *
	 * @return String name The name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the value.
	 *
	 * @return String value The value
	 */
	public String getValue() {
		return this.value;
	}

    /**
     * Get a string representation of this pair.
     * @return A human-readable rendering of this pair in the format "name=value".
     */
    @Override
    public String toString() {
        // don't call complex default implementation from Object.toString()
        final int len = name.length() + (this.value != null ? this.value.length() + 1 : 0);
        final StringBuffer buffer = new StringBuffer(len);
        buffer.append(this.name);
        if (this.value != null) {
            buffer.append("=");
            buffer.append(this.value);
        }
        return buffer.toString();
    }

    /**
     * Test this pair for equality with an arbitrary object. Two pairs are equal if their
     * names are equal; the value is not compared.
     * @param o The object to test.
     * @return true if the object is equal to this pair.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) return false;
        if (this == o) return true;
        if (o instanceof NameValue) {
        	NameValue that = (NameValue) o;
            // Only names are compared, case-sensitively, so ("a","1") equals ("a","2").
            return this.name.equals(that.name);
        } else {
            return false;
        }
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)}, based on the name only.
     * @return The hash code of the name.
     */
    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy; both fields are final Strings, which the copy shares.
		return super.clone();
	}
}
