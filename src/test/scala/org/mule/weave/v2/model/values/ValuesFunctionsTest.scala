package org.mule.weave.v2.model.values

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.exception.InvalidNativeNameException
import org.mule.weave.v2.core.functions._
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.EmptyLocationCapable
import org.mule.weave.v2.model.service.{BannedPermissionsSecurityManager, SecurityPrivilegeViolation, WeaveRuntimePrivilege}
import org.mule.weave.v2.model.structure.{ArraySeq, KeyValuePair, ObjectSeq}
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.parser.ast.variables.NameIdentifier
import org.mule.weave.v2.parser.location.Location

import scala.util.matching.Regex

/** Registered under META-INF/services, as a caller of the runtime would register its natives. */
class ValuesTestNativeProvider extends NativeValueProvider {
  override def name(): String = "test::mod"

  override def getNativeFunction(name: String): Option[FunctionValue] = {
    Option(name).filter(_ == "upper").map(_ => new Function1Value((c, v) => StringValue(v.evaluate(c).toString.toUpperCase(java.util.Locale.ROOT)), FunctionParameter("s", StringType)))
  }
}

class ValuesFunctionsTest {

  implicit val ctx: EvaluationContext = EvaluationContext()

  private def s(vs: Value[_]*): StringValue = StringValue(vs.map(_.evaluate.toString).mkString)

  private def text(v: Value[_]): String = v.evaluate.toString

  private val args: Array[Value[_]] = "abcdefghijklm".map(c => StringValue(c.toString)).toArray

  private def p(i: Int) = FunctionParameter("p" + i, StringType)

  private val privilege = WeaveRuntimePrivilege("test.fs")

  private def banned: EvaluationContext = {
    val c = EvaluationContext()
    c.serviceManager.setLocalSecurityManager(new BannedPermissionsSecurityManager(Array(privilege)))
    c
  }

  class Concat3 extends BaseTernaryFunctionValue with EmptyLocationCapable {
    override val First: Type = StringType
    override val Second: Type = StringType
    override val Third: Type = NumberType
    override val thirdDefaultValue: Option[ValueProvider] = Some(ValueProvider(NumberValue(0)))

    override protected def doExecute(f: First.V, sv: Second.V, t: Third.V)(implicit ctx: EvaluationContext): Value[_] = s(f, sv, t)
  }

  class Concat2 extends BinaryFunctionValue {
    override val L: Type = StringType
    override val R: Type = StringType
    override val rightDefaultValue: Option[ValueProvider] = Some(ValueProvider(StringValue("!")))

    override protected def doExecute(l: L.V, r: R.V)(implicit ctx: EvaluationContext): Value[_] = s(l, r)

    override protected def doExecuteInline(l: L.V, r: R.V)(implicit ctx: EvaluationContext): Value[_] = s(l, r, StringValue("i"))
  }

  class Upper extends BaseUnaryFunctionValue with EmptyLocationCapable {
    override val R: Type = StringType

    override protected def doExecute(v: R.V)(implicit ctx: EvaluationContext): Value[_] = StringValue(v.evaluate.toString.toUpperCase)
  }

  class Concat4 extends QuaternaryFunctionValue {
    override val First: Type = StringType
    override val Second: Type = StringType
    override val Third: Type = StringType
    override val Forth: Type = BooleanType
    override val forthDefaultValue: Option[ValueProvider] = Some(ValueProvider(BooleanValue.TRUE_BOOL))

    override protected def doExecute(a: First.V, b: Second.V, c: Third.V, d: Forth.V)(implicit ctx: EvaluationContext): Value[_] = s(a, b, c, d)
  }

  @Test def hostFunctionsForwardArgumentsInOrder(): Unit = {
    val functions: Seq[FunctionValue] = Seq(
      new Function0Value(_ => s()), new Function1Value((_, a) => s(a), p(0)), new Function2Value((_, a, b) => s(a, b), p(0), p(1)),
      new Function3Value((_, a, b, c) => s(a, b, c), p(0), p(1), p(2)), new Function4Value((_, a, b, c, d) => s(a, b, c, d), p(0), p(1), p(2), p(3)),
      new Function5Value((_, a, b, c, d, e) => s(a, b, c, d, e), p(0), p(1), p(2), p(3), p(4)),
      new Function6Value((_, a, b, c, d, e, f) => s(a, b, c, d, e, f), p(0), p(1), p(2), p(3), p(4), p(5)),
      new Function7Value((_, a, b, c, d, e, f, g) => s(a, b, c, d, e, f, g), p(0), p(1), p(2), p(3), p(4), p(5), p(6)),
      new Function8Value((_, a, b, c, d, e, f, g, h) => s(a, b, c, d, e, f, g, h), p(0), p(1), p(2), p(3), p(4), p(5), p(6), p(7)),
      new Function9Value((_, a, b, c, d, e, f, g, h, i) => s(a, b, c, d, e, f, g, h, i), p(0), p(1), p(2), p(3), p(4), p(5), p(6), p(7), p(8)),
      new Function10Value((_, a, b, c, d, e, f, g, h, i, j) => s(a, b, c, d, e, f, g, h, i, j), p(0), p(1), p(2), p(3), p(4), p(5), p(6), p(7), p(8), p(9)),
      new Function11Value((_, a, b, c, d, e, f, g, h, i, j, k) => s(a, b, c, d, e, f, g, h, i, j, k), p(0), p(1), p(2), p(3), p(4), p(5), p(6), p(7), p(8), p(9), p(10)),
      new Function12Value((_, a, b, c, d, e, f, g, h, i, j, k, l) => s(a, b, c, d, e, f, g, h, i, j, k, l), p(0), p(1), p(2), p(3), p(4), p(5), p(6), p(7), p(8), p(9), p(10), p(11)),
      new Function13Value((_, a, b, c, d, e, f, g, h, i, j, k, l, m) => s(a, b, c, d, e, f, g, h, i, j, k, l, m), p(0), p(1), p(2), p(3), p(4), p(5), p(6), p(7), p(8), p(9), p(10), p(11), p(12)))
    functions.zipWithIndex.foreach { case (f, n) =>
      assertEquals("abcdefghijklm".take(n), text(f.call(args)))
      assertEquals((n, n, n), (f.parameters.length, f.minParams, f.maxParams))
    }
    assertEquals("ab", text(functions(2).call(args(0), args(1))))
    assertEquals("ba", text(functions(2).evaluate.apply(Array(args(1), args(0)))))
    assertEquals("AnonymousFunction(p0:String,p1:String)", functions(2).label)
    val whole = new DefaultFunctionValue(vs => s(vs.reverse: _*), Array(p(0), FunctionParameter("opt", AnyType, Some(ValueProvider(NullValue)))))
    assertEquals(("cba", 1, 2), (text(whole.call(args.take(3))), whole.minParams, whole.maxParams))
    val bridge = new BridgeFunctionValue((c, vs) => NumberValue(vs.size))
    assertEquals(("3", 0, "AnonymousFunction()"), (text(bridge.call(args(0), args(1), args(2))), bridge.maxParams, bridge.label))
    assertSame(FunctionType, bridge.valueType)
    assertTrue(FunctionType.coerce(bridge).evaluate.apply(Array()).equals(NumberValue(0)))
  }

  @Test def skeletonsReachDoExecuteThroughEveryCallForm(): Unit = {
    val (a, b, c, d) = (args(0), args(1), args(2), BooleanValue.FALSE_BOOL)
    val upper = new Upper
    assertEquals(Seq("A", "A", "A", "A"), Seq(upper.call(a), upper.callInline(a), upper.call(Array[Value[_]](a)), upper.callInline(Array[Value[_]](a))).map(text))
    val two = new Concat2
    assertEquals(Seq("ab", "ab", "abi", "abi"), Seq(two.call(a, b), two.call(Array[Value[_]](a, b)), two.callInline(a, b), two.callInline(Array[Value[_]](a, b))).map(text))
    val three = new Concat3
    assertEquals(Seq("abc", "abc", "abc", "abc"), Seq(three.call(a, b, c), three.call(Array[Value[_]](a, b, c)), three.callInline(a, b, c), three.callInline(Array[Value[_]](a, b, c))).map(text))
    val four = new Concat4
    assertEquals(Seq("abcfalse", "abcfalse", "abcfalse"), Seq(four.call(a, b, c, d), four.call(Array[Value[_]](a, b, c, d)), four.callInline(a, b, c, d)).map(text))
    assertEquals(Seq((1, 1, 1), (1, 2, 2), (2, 3, 3), (3, 4, 4)), Seq(upper, two, three, four).map(f => (f.minParams, f.maxParams, f.parameters.length)))
    assertEquals(Seq("lhs", "rhs", "first", "forth"), Seq(two.parameters(0), two.parameters(1), three.parameters(0), four.parameters(3)).map(_.name))
    var runs = 0
    val empty = DefaultEmptyFunctionValue(_ => { runs += 1; NumberValue(runs) })
    assertEquals(Seq("1", "2", "3"), Seq(empty.call(), empty.callInline(), empty.call(Array[Value[_]](a))).map(text))
    assertEquals((0, 0), (empty.minParams, empty.maxParams))
  }

  // Slip: QuaternaryFunctionValue.parameterTypes left out the fourth parameter's type.
  @Test def quaternaryParameterTypesHoldAllFour(): Unit = {
    assertEquals(Seq(StringType, StringType, StringType, BooleanType), (new Concat4).parameterTypes.toSeq)
  }

  @Test def privilegeChecksRunOrRefuseTheDelegate(): Unit = {
    val (a, b, c) = (args(0), args(1), args(2))
    val checked = new SecurityCheckFunctionValue(new Function2Value((_, x, y) => s(x, y), p(0), p(1)), privilege)
    val unary = new UnarySecurityFunctionValue(new Upper, privilege)
    val binary = new BinarySecurityFunctionValue(new Concat2, privilege)
    val ternary = new TernarySecurityFunctionValue(new Concat3, privilege)
    assertEquals(Seq("ab", "ab", "A", "ab", "abc"), Seq(checked.call(a, b), checked.callInline(Array[Value[_]](a, b)), unary.call(a), binary.call(a, b), ternary.call(a, b, c)).map(text))
    assertEquals((Seq("p0", "p1"), 2, "AnonymousFunction(p0:String,p1:String)"), (checked.parameters.map(_.name).toSeq, checked.minParams, checked.label))
    assertEquals((Seq[Type](StringType, StringType, NumberType), 2, 3), (ternary.parameterTypes.toSeq, ternary.minParams, ternary.maxParams))
    assertEquals((Seq("lhs", "rhs"), 1), (binary.parameters.map(_.name).toSeq, binary.minParams))
    val refused: EvaluationContext = banned
    for (call <- Seq[EvaluationContext => Value[_]](checked.call(a, b)(_), checked.call()(_), unary.call(a)(_), binary.callInline(a, b)(_), ternary.call(Array[Value[_]](a, b, c))(_))) {
      assertThrows(classOf[SecurityPrivilegeViolation], () => call(refused))
    }
    val child = new SecurityCheckFunctionValue(new Function0Value(_ => NullValue), WeaveRuntimePrivilege("test.fs.read", Some(privilege)))
    assertThrows(classOf[SecurityPrivilegeViolation], () => child.call()(refused))
  }

  @Test def patternsMatchAsTheirKindSays(): Unit = {
    val regex = new Value[Regex] with EmptyLocationCapable {
      override type T = Regex
      override def evaluate(implicit ctx: EvaluationContext): Regex = "a+b".r
      override def valueType(implicit ctx: EvaluationContext): Type = AnyType
      override def compareTo(value: Value[_])(implicit ctx: EvaluationContext) = throw new UnableToCompareException(location(), AnyType)
    }
    val even = new Function1Value((c, v) => BooleanValue(NumberType.coerce(v)(c).evaluate(c).toInt % 2 == 0), p(0))
    val emptyArray = ArrayValue(ArraySeq.empty)
    val emptyObject = ObjectValue(ObjectSeq.empty)
    val array = ArrayValue(Seq(NullValue))
    val obj = ObjectValue(Array(KeyValuePair(KeyValue("k"), NullValue)))
    val cases = Seq[(Pattern, Seq[Value[_]], Seq[Value[_]])](
      (new RegexPattern(regex), Seq(StringValue("aab"), KeyValue("ab")), Seq(StringValue("aabc"), StringValue("b"))),
      (new TypePattern(TypeValue(StringType)), Seq(StringValue("1")), Seq(NumberValue(1))),
      (new LiteralPattern(NumberValue(1)), Seq(NumberValue(1), StringValue("1")), Seq(NumberValue(2), BooleanValue.TRUE_BOOL)),
      (new ExpressionPattern(even), Seq(NumberValue(4), StringValue("2")), Seq(NumberValue(3))),
      (ArrayPattern, Seq(array), Seq(emptyArray, obj, StringValue("[1]"))), (EmptyArrayPattern, Seq(emptyArray), Seq(array, emptyObject)),
      (ObjectPattern, Seq(obj), Seq(emptyObject, array)), (EmptyObjectPattern, Seq(emptyObject), Seq(obj, emptyArray)))
    for ((pattern, yes, no) <- cases) {
      yes.foreach(v => assertTrue(pattern.matches(v), pattern + " " + v))
      no.foreach(v => assertFalse(pattern.matches(v), pattern + " " + v))
    }
  }

  @Test def nativeFunctionsAreFoundThroughTheRuntimeServices(): Unit = {
    val lookups = Seq[NameIdentifier => FunctionValue](NativeValueManager.getFunctionValue, org.mule.weave.v2.module.native.NativeValueManager.getFunctionValue)
    for (lookup <- lookups) {
      assertEquals("HI", text(lookup(NameIdentifier("test::mod::upper")).call(StringValue("hi"))))
      val errors = Seq("test::mod::lower", "other::upper", "upper").map(n => assertThrows(classOf[InvalidNativeNameException], () => lookup(NameIdentifier(n))).getMessage)
      assertEquals(Seq("Unable to find native value lower at module test::mod.", "Unable to find native module other.", "Native name upper should have a module prefix."), errors)
    }
  }
}
