/*
 * Checks object, name and array sequences. Covered are key selection and removal by qualified
 * name, namespace matching and equality, and index bounds. It also checks that append and concat
 * leave earlier sequences unchanged, that values are materialized lazily, and that batched range
 * iteration stops under the CPU limit. sv builds string values that bump materializations each
 * time they materialize, so a test can count how many values were materialized.
 */
package org.mule.weave.v2.model.structure

import java.util.concurrent.atomic.AtomicInteger

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.exception.CpuLimitExceededException
import org.mule.weave.v2.model.{EvaluationContext, ServiceManager}
import org.mule.weave.v2.model.capabilities.UnknownLocationCapable
import org.mule.weave.v2.model.service.{CpuLimitService, DefaultCpuLimitService}
import org.mule.weave.v2.model.values._
import org.mule.weave.v2.model.values.math.Number

import scala.collection.mutable.ArrayBuffer

class SeqTest {

  implicit val ctx: EvaluationContext = EvaluationContext()

  private val materializations = new AtomicInteger()
  private val ns = Namespace("p", "http://ns")

  // A string value that counts how often it is materialized
  private def sv(s: String): Value[_] = new StringValue.DefaultStringValue(s, UnknownLocationCapable, None) {
    override def materialize(implicit ctx: EvaluationContext): Value[T] = {
      materializations.incrementAndGet()
      this
    }
  }

  private def kv(k: String, v: String) = KeyValuePair(KeyValue(k), sv(v))

  /**
   * Missing entries come back as null and are rendered as null.
   */
  private def str(v: Value[_]): String = if (v == null) null else v.evaluate.toString

  private def text(o: ObjectSeq): String = o.toSeq().map(p => p._1.evaluate + "=" + str(p._2)).mkString(",")

  private def text(a: ArraySeq): String = a.toSeq().map(str).mkString(",")

  @Test def objectSeqsSelectAndRemoveKeys(): Unit = {
    // Key "a" appears twice. Each check runs on both an array-backed and an iterator-backed
    // sequence.
    val pairs = Array(kv("a", "1"), kv("b", "2"), kv("a", "3"))
    val seqs = Seq(ObjectSeq(pairs), ObjectSeq(pairs.iterator))
    for (o <- seqs) {
      // selectValue returns the first match, allKeyValuesOf returns every match in order, and
      // missing keys give null or None.
      assertEquals("1", str(o.selectValue(KeyValue("a"))))
      assertEquals("a=1,a=3", text(o.allKeyValuesOf(KeyValue("a")).get))
      assertNull(o.selectValue(KeyValue("z")))
      assertEquals(None, o.allKeyValuesOf(KeyValue("z")))
      assertEquals(None, o.keyValueOf(KeyValue("z")))
      // removeKey returns a new sequence; the original still holds all 3 pairs, as the later
      // assertions show.
      assertEquals("b=2", text(o.removeKey(QualifiedName("a", None))))
      assertEquals(3, o.size())
      assertEquals("b", o(1)._1.evaluate.name)
      assertNull(o(3))
      assertNull(o(-1))
      // 2^32, whose low 32 bits are 0, gives null just like the other out-of-range indexes.
      assertNull(o(4294967296L))
      assertEquals("a=1,b=2,a=3", text(o))
    }
    // Both kinds are also indexed sequences. They report b at position 1 and the first a at
    // position 0.
    for (o <- seqs.map(_.asInstanceOf[IndexedObjectSeq])) {
      assertEquals(1, o.keyValueOfWithIndex(KeyValue("b")).index)
      val selection = o.selectValueWithIndex(KeyValue("a"))
      assertEquals((0, "1"), (selection.index, str(selection.value)))
      assertNull(o.selectValueWithIndex(KeyValue("z")))
    }
  }

  @Test def namesMatchWithAndWithoutNamespace(): Unit = {
    val plain = QualifiedName("a", None)
    val qualified = QualifiedName("a", Some(ns))
    // A name without a namespace matches any namespace, but a qualified name does not match a
    // plain one. Namespaces match by URI, not by prefix.
    assertTrue(plain.matches(qualified))
    assertFalse(qualified.matches(plain))
    assertTrue(qualified.matches(QualifiedName("a", Some(Namespace("q", "http://ns")))))
    assertFalse(qualified.matches(QualifiedName("a", Some(Namespace("p", "http://other")))))
    // Equality with a plain name ignores the namespace. Hash codes agree across namespaces, even
    // one with an empty URI, yet two different URIs are not equal.
    assertEquals(plain, qualified)
    assertEquals(qualified, plain)
    assertEquals(plain.hashCode, qualified.hashCode)
    assertEquals(plain.hashCode, QualifiedName("a", Some(Namespace("e", ""))).hashCode)
    assertNotEquals(qualified, QualifiedName("a", Some(Namespace("p", "http://other"))))
    val objectSeq = ObjectSeq(Array(KeyValuePair(KeyValue(qualified), sv("1")), kv("a", "2")))
    // Looking up plain "a" finds both entries; the second one holds "2".
    assertEquals("2", str(objectSeq.allKeyValuesOf(KeyValue("a")).get(1)._2))
    // Removing the qualified name drops only that entry, while removing the plain name drops both.
    assertEquals("a=2", text(objectSeq.removeKey(qualified)))
    assertEquals("", text(objectSeq.removeKey(plain)))
    val attributes = AttributesValue(Seq(NameValuePair(KeyValue("id"), sv("7"))))
    // The key carries an attributes value, so attributeOf("a") reaches the "id" attribute.
    val withAttributes = ObjectSeq(KeyValuePair(KeyValue(plain, UnknownLocationCapable, Some(attributes)), sv("1")))
    assertEquals("7", str(withAttributes.attributeOf(KeyValue("a")).get.evaluate.keyValueOf(KeyValue("id")).get._2))
    val names = NameSeq(Seq(NameValuePair(KeyValue(qualified), sv("1")), NameValuePair(KeyValue("a"), sv("2"))))
    // Looking up plain "a" returns the qualified entry first, while a different URI finds nothing.
    // Indexes outside 0..1 give None.
    assertEquals("1", str(names.keyValueOf(KeyValue("a")).get._2))
    assertEquals(None, names.keyValueOf(KeyValue(QualifiedName("a", Some(Namespace("p", "http://other"))))))
    assertEquals("2", str(names(1).get._2))
    assertEquals(None, names(2))
    assertEquals(None, names(-1))
    assertEquals(2, names.size())
  }

  @Test def arraySeqsShareBuffersWithoutChangingEarlierSlices(): Unit = {
    val xy = ArraySeq(ArrayBuffer[Value[_]](sv("x"), sv("y")), false)
    val xyz = xy.append(sv("z"))
    val all = xyz.concat(ArraySeq(ArrayBuffer[Value[_]](sv("w")), false))
    assertEquals("x,y,z,w", text(all))
    assertEquals("x,y", text(xy))
    // Appending v to xy after z was appended leaves xyz and all unchanged.
    assertEquals("x,y,v", text(xy.append(sv("v"))))
    assertEquals("x,y,z,w", text(all))
    assertEquals("x,y,z", text(xyz))
    // A lazy right side is joined, not copied
    val composite = all.concat(ArraySeq(Stream[Value[_]](sv("s"), sv("t"))))
    assertFalse(composite.inMemorySeq)
    // Further concat and append on the composite build new sequences; the composite still holds
    // six values.
    assertEquals("x,y,z,w,s,t,u,v", text(composite.concat(ArraySeq(Array[Value[_]](sv("u")), false)).append(sv("v"))))
    assertEquals("x,y,z,w,s,t", text(composite))
    assertEquals("t", str(composite(5).get))
    assertEquals(None, composite(6))
    assertEquals(6, composite.size())
  }

  @Test def sliceIndexesOutsideTheSliceGiveNone(): Unit = {
    val xy = ArraySeq(ArrayBuffer[Value[_]](sv("x"), sv("y")), false)
    assertEquals(None, xy(-1))
    // 2^32 + 1 would be 1 if cut to an Int, but it gives None, so the full long index is checked.
    assertEquals(None, xy((1L << 32) + 1))
    assertEquals("y", str(xy(1).get))
  }

  @Test def arraySeqsMaterializeLazily(): Unit = {
    // Defined with def, so each sequence gets fresh values.
    def values = Array[Value[_]](sv("a"), sv("b"), sv("c"))
    for (seq <- Seq(ArraySeq(values, false), ArraySeq(values.toStream))) {
      materializations.set(0)
      val materialized = seq.materialize()
      assertTrue(materialized.materialized())
      assertEquals("b", str(materialized(1).get))
      // Reading index 1 has materialized two values, a and b; iterating then materializes the
      // third.
      assertEquals(2, materializations.get())
      assertEquals("a,b,c", materialized.toIterator().map(str).mkString(","))
      assertEquals(3, materializations.get())
      // Materializing an already materialized sequence returns the same instance.
      assertSame(materialized, materialized.materialize())
    }
    materializations.set(0)
    val objectSeq = ObjectSeq(Array(kv("a", "1"), kv("b", "2"))).materialize()
    // Materializing an object sequence counts nothing until its values are read.
    assertEquals(0, materializations.get())
    assertEquals("a=1,b=2", text(objectSeq))
    assertTrue(objectSeq(0).materialized && objectSeq.materialized())
    assertEquals(2, materializations.get())
    // Eager materialization marks both the sequence and its entries, and a second call returns the
    // same instance.
    val eager = ObjectSeq(Array(kv("a", "1")).iterator).eagerMaterialize()
    assertTrue(eager.eagerMaterialized() && eager(0).eagerMaterialized)
    assertSame(eager, eager.eagerMaterialize())
  }

  @Test def batchedRangesWalkUnderTheCpuLimit(): Unit = {
    def walk(from: Int, to: Int, batch: Int, c: EvaluationContext = ctx) =
      // Builds a range stepping by 1 or -1 toward the end and walks it in batches of the given
      // size.
      new BatchedRangeIterator(DWRange(Number(from), Number(to), Number(if (from <= to) 1 else -1)), batch)(c).map(str).mkString(",")
    // Ten values in batches of 4 come out in order both upward and downward, and a single-value
    // range gives one value.
    assertEquals("1,2,3,4,5,6,7,8,9,10", walk(1, 10, 4))
    assertEquals("10,9,8,7,6,5,4,3,2,1", walk(10, 1, 4))
    assertEquals("3", walk(3, 3, 4))
    val cpu = new DefaultCpuLimitService()
    val limited = EvaluationContext(ServiceManager(Map[Class[_], Any](classOf[CpuLimitService] -> cpu)))
    // A session of 1 followed by a 5 ms sleep means any check that reaches the service fails.
    cpu.sessionStarted(1)(limited)
    Thread.sleep(5)
    // One check per batch; the default frequency lets the thousandth reach the service
    assertEquals(999, walk(1, 999, 1, limited).split(",").length)
    // A walk of 2000 single-value batches reaches the service and raises.
    assertThrows(classOf[CpuLimitExceededException], () => walk(1, 2000, 1, limited))
    cpu.sessionEnded()
  }
}
