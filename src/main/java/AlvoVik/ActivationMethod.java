package AlvoVik;

/**
 * The ways an activation can be carried out.
 */
public enum ActivationMethod {

  IN_PERSON,
  ONLINE,
  BY_PHONE
}
