/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

/** Limits of a field; only character fields have one here. */
public abstract class FieldLimit {
}
