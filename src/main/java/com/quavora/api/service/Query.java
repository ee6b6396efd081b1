/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.quavora.api.service;

public class Query{

}
