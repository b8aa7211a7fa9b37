package fm.wawa.mg.beam;

/**
 * An uploaded picture of a share; the share screen only declares a field of this type.
 */
public class SingleDocumentUploadBean {
}
