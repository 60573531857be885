/*
 * Power and multiplication operations on Number, with pow optionally rounded through a
 * MathContext.
 */
package org.mule.weave.v2.model.service

import java.math.MathContext

import org.mule.weave.v2.model.values.math.Number

trait MathService{

  def pow(base:Number, exp :Number):Number

  def pow(base:Number, exp :Number,ctx:MathContext):Number

  def multiply(lhs:Number,rhs:Number):Number

}
