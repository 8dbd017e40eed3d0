package media;

/**
 * What a file operation on media did.
 */
public enum OperationType {
    DELETE, RENAME, ENCRYPT, DECRYPT
}
