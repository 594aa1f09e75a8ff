package AlvoVik;

/**
 * Categories of phone number; every constant is a mobile variant.
 */
public enum PhoneType {

  MOBILE,
  MOBILE_WORK,
  MOBILE_OTHER
}
