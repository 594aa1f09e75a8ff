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
    return this.store.getString(key);
  }


  Integer getInteger(String key) {
    return this.store.getInteger(key);
  }


  boolean remove(String key) {
    return this.store.remove(key);
  }


  boolean putString(String key, String value) {
    return this.store.putString(key, value);
  }


  boolean putInt(String key, int value) {
    return this.store.putInt(key, value);
  }


  @Override
  public final Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }


}
