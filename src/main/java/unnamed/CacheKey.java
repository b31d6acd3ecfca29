/*
 * Wraps the ProductTypes.md5Hex form of a string, plus a "-w-h" suffix, as a key whose equality
 * and hash follow that text; a null string leaves the key null.
 */
package unnamed;

public class CacheKey {
	private String key;

	public CacheKey(String key, int w, int h) {
		if (key != null) {
			this.key = ProductTypes.md5Hex(key);

			// Only 0x0 omits the size, so (100, 0) gives "<digest>-100-0".
			if (w != 0 || h != 0) {
				this.key += "-" + w + "-" + h;
			}
		}
	}

	public String getKey() {
		return this.key;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof CacheKey))
			return false;
		if (key != null)
			return key.equals(((CacheKey) obj).key);
		if (((CacheKey) obj).key != null)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return key != null ? key.hashCode() : 0;
	}
}
