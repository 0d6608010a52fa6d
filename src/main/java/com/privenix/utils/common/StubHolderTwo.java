package com.privenix.utils.common;

/**
 * Declares an abstract class whose body is empty: no fields or methods.
 */
public abstract class StubHolderTwo {
}
