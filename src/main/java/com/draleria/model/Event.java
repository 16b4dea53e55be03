/*
 * Generic message carrying a typed payload, an int action code and two boolean flags, both
 * starting false.
 */
package com.draleria.model;

/**
 * Event Model
 */
public class Event<T> {
    public boolean toCart = false;
    public boolean refresh = false;
    public T data;
    public int action;
}
