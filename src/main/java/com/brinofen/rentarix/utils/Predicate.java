package com.brinofen.rentarix.utils;

/**
 * <p>
 * Description: 集合查找条件
 * </p>
 */
public interface Predicate {

	boolean evaluate(Object object);
}
