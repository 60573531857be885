package org.mule.weave.v2.model.structure

/**
  * Base of the char sequences of the runtime. Two char sequences are equal when they hold the same
  * chars, whatever their kind, so a WeaveCharSequence equals the String it stands for.
  */
trait WeaveCharSequence extends CharSequence {

  override def equals(obj: Any): Boolean = {
    obj match {
      case that: AnyRef if this eq that => true
      case cs: CharSequence =>
        val len = length()
        if (len != cs.length()) {
          false
        } else {
          var i = 0
          while (i < len) {
            if (charAt(i) != cs.charAt(i)) {
              return false
            }
            i += 1
          }
          true
        }
      case _ => false
    }
  }

  /**
    * The same hash as the String of the same chars.
    */
  override def hashCode(): Int = toString.hashCode
}
