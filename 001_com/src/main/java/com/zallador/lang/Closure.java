/*
 * Single-method callback mapping one parameter to one result value.
 */
package com.zallador.lang;

public interface Closure<ParamType,ReturnType> 
{
	ReturnType invoke(ParamType param);
}
