package org.mule.weave.v2.model.structure

/**
  * A sequence of values backed by an entries array which keys are all simple keys.
  * @param entries The entries of the sequence that are KeyValuePairs
  */
private class SimpleKeysSeqObjectSeq(entries: Seq[KeyValuePair], materialized: Boolean) extends SeqObjectSeq(entries, materialized) with SimpleObjectSeq{

}
