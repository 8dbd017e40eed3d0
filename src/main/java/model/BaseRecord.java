package model;

/**
 * Base of the app's record types.
 */
public abstract class BaseRecord {
}
