package org.mule.weave.v2.parser.ast

/**
  * A node of a parsed script. The runtime only passes nodes around, to tell which execution an
  * event belongs to.
  */
trait AstNode
