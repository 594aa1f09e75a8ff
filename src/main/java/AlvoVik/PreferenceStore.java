package AlvoVik;

/**
 * Thin wrapper that forwards every call to the IBKeyLogger given to setStore. Any call before
 * setStore throws NullPointerException.
 */
final class PreferenceStore {

  // Backing store that all preference calls are delegated to.
  private IBKeyLogger store;
  
  public void setStore (IBKeyLogger store) {
    this.store = store;
  }
  
  String getString(String key) {
    return this.store.getPrefString(key);
  }


  Integer getInteger(String key) {
    return this.store.getPrefInt(key);
  }


  boolean remove(String key) {
    return this.store.removePrefValue(key);
  }


  boolean putString(String key, String value) {
    return this.store.storePrefStringValue(key, value);
  }


  boolean put(String key, String value) {
    return putString(key, value);
  }


  boolean putInt(String key, int value) {
    return this.store.storePrefIntValue(key, value);
  }


  @Override
  public final Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }


}
