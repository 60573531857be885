/*
 * Tests how runtime function values are built, called, wrapped in privilege checks, used as match
 * patterns and looked up as natives. Small helpers join the text of argument values into one
 * string, so each call's result can be compared as plain text. A shared array of one-letter
 * strings feeds the calls. The skeleton subclasses Concat2, Concat3, Upper and Concat4 are called
 * directly and also through security wrappers, which are then run again under a context whose
 * security manager bans the test privilege. TestNativeProvider supplies the native function that
 * the last test resolves by its module-qualified name.
 */
package org.mule.weave.v2.model.values

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.mule.weave.v2.core.exception.InvalidNativeNameException
import org.mule.weave.v2.core.functions._
import org.mule.weave.v2.model.EvaluationContext
import org.mule.weave.v2.model.capabilities.EmptyLocationCapable
import org.mule.weave.v2.model.service.{BannedPermissionsSecurityManager, SecurityPrivilegeViolation, WeaveRuntimePrivilege}
import org.mule.weave.v2.model.structure.KeyValuePair
import org.mule.weave.v2.model.types._
import org.mule.weave.v2.parser.ast.variables.NameIdentifier
import org.mule.weave.v2.parser.location.Location

import scala.util.matching.Regex

/** Registered under META-INF/services, as a caller of the runtime would register its natives. */
class TestNativeProvider extends NativeValueProvider {
  /**
   * Module prefix that native lookups match: the name test::mod::upper splits into this module and
   * the value name upper, as the error messages in the last test show.
   */
  override def name(): String = "test::mod"

  /**
   * Returns a function only for the exact name upper; any other name, including null wrapped by
   * Option, yields None. The lookup reports that None as "Unable to find native value … at module
   * test::mod". Upper-casing uses Locale.ROOT, so the result does not depend on the machine's
   * default locale.
   */
  override def getNativeFunction(name: String): Option[FunctionValue] = {
    Option(name).filter(_ == "upper").map(_ => new Function1Value((c, v) => StringValue(v.evaluate(c).toString.toUpperCase(java.util.Locale.ROOT)), FunctionParameter("s", StringType)))
  }
}

class FunctionsTest {

  /**
   * Shared default context picked up implicitly by every call that is not given another context
   * explicitly.
   */
  implicit val ctx: EvaluationContext = EvaluationContext()

  /**
   * Evaluates each value and joins their string forms with no separator, so passing the args "a"
   * and "b" gives "ab"; the order of the letters in a result shows the order in which the
   * arguments arrived.
   */
  private def s(vs: Value[_]*): StringValue = StringValue(vs.map(_.evaluate.toString).mkString)

  private def text(v: Value[_]): String = v.evaluate.toString

  /**
   * Thirteen one-character strings, a through m; tests pass prefixes of it or single items, so
   * args.take(3) is a, b, c.
   */
  private val args: Array[Value[_]] = "abcdefghijklm".map(c => StringValue(c.toString)).toArray

  /**
   * String-typed parameters named p0, p1 and so on; these names appear in the asserted label
   * AnonymousFunction(p0:String,p1:String).
   */
  private def p(i: Int) = FunctionParameter("p" + i, StringType)

  /**
   * The privilege the wrapped functions demand; banning it also refuses a child privilege whose
   * parent is this one.
   */
  private val privilege = WeaveRuntimePrivilege("test.fs")

  /**
   * Builds a fresh context on each use, so installing the banning security manager never touches
   * the shared ctx; the ban list holds only the test privilege.
   */
  private def banned: EvaluationContext = {
    val c = EvaluationContext()
    c.serviceManager.setLocalSecurityManager(new BannedPermissionsSecurityManager(Array(privilege)))
    c
  }

  /**
   * Three-parameter skeleton whose third parameter has default 0. That default is why its security
   * wrapper reports minParams 2 and maxParams 3. Called with a, b, c, it returns "abc".
   */
  class Concat3 extends BaseTernaryFunctionValue with EmptyLocationCapable {
    override val First: Type = StringType
    override val Second: Type = StringType
    override val Third: Type = NumberType
    override val thirdDefaultValue: Option[ValueProvider] = Some(ValueProvider(NumberValue(0)))

    override protected def doExecute(f: First.V, sv: Second.V, t: Third.V)(implicit ctx: EvaluationContext): Value[_] = s(f, sv, t)
  }

  /**
   * Two-parameter skeleton with default "!" for the right side, giving minParams 1 and maxParams
   * 2. Plain calls reach doExecute; callInline reaches doExecuteInline, which appends "i", so a
   * and b give "abi".
   */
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

  /**
   * Four-parameter skeleton whose last parameter is Boolean with default true. A false argument
   * prints as "false", so a, b, c, false gives "abcfalse".
   */
  class Concat4 extends QuaternaryFunctionValue {
    override val First: Type = StringType
    override val Second: Type = StringType
    override val Third: Type = StringType
    override val Forth: Type = BooleanType
    override val forthDefaultValue: Option[ValueProvider] = Some(ValueProvider(BooleanValue.TRUE_BOOL))

    override protected def doExecute(a: First.V, b: Second.V, c: Third.V, d: Forth.V)(implicit ctx: EvaluationContext): Value[_] = s(a, b, c, d)
  }

  @Test def hostFunctionsForwardArgumentsInOrder(): Unit = {
    // call receives all thirteen args and still returns "ab", so only the first two positions
    // reach the two-argument lambda.
    val two = new Function2Value((_, a, b) => s(a, b), p(0), p(1))
    assertEquals("ab", text(two.call(args)))
    assertEquals("ba", text(two.evaluate.apply(Array(args(1), args(0)))))
    assertEquals("AnonymousFunction(p0:String,p1:String)", two.label)
    // DefaultFunctionValue hands the lambda the whole argument array: three args reversed give
    // "cba". The second parameter's default lowers minParams to 1.
    val whole = new DefaultFunctionValue(vs => s(vs.reverse: _*), Array(p(0), FunctionParameter("opt", AnyType, Some(ValueProvider(NullValue)))))
    assertEquals(("cba", 1), (text(whole.call(args.take(3))), whole.minParams))
    // The bridge lambda returns the number of arguments it receives: 3 for three args, and 0 when
    // it is called through FunctionType.coerce with an empty array.
    val bridge = new BridgeFunctionValue((c, vs) => NumberValue(vs.size))
    assertEquals("3", text(bridge.call(args(0), args(1), args(2))))
    assertTrue(FunctionType.coerce(bridge).evaluate.apply(Array()).equals(NumberValue(0)))
  }

  @Test def skeletonsReachDoExecuteThroughEveryCallForm(): Unit = {
    val (a, b, c, d) = (args(0), args(1), args(2), BooleanValue.FALSE_BOOL)
    val two = new Concat2
    // Each call form is listed in the same order as its expected text: Upper gives "A", Concat2
    // gives "ab" plainly and "abi" inline, Concat3 gives "abc", Concat4 gives "abcfalse".
    assertEquals(Seq("A", "ab", "abi", "abc", "abcfalse"), Seq((new Upper).call(Array[Value[_]](a)), two.call(Array[Value[_]](a, b)), two.callInline(a, b),
      (new Concat3).call(Array[Value[_]](a, b, c)), (new Concat4).call(Array[Value[_]](a, b, c, d))).map(text))
    assertEquals((1, 2), (two.minParams, two.maxParams))
    var runs = 0
    // The lambda runs again on each call, bumping runs, so two calls give 1 then 2; the result is
    // not cached.
    val empty = DefaultEmptyFunctionValue(_ => { runs += 1; NumberValue(runs) })
    assertEquals(Seq("1", "2"), Seq(empty.call(), empty.call()).map(text))
  }

  // Slip: QuaternaryFunctionValue.parameterTypes left out the fourth parameter's type.
  @Test def quaternaryParameterTypesHoldAllFour(): Unit = {
    // Concat4 declares three String parameters followed by a Boolean, and parameterTypes must list
    // all four in that order.
    assertEquals(Seq(StringType, StringType, StringType, BooleanType), (new Concat4).parameterTypes.toSeq)
  }

  @Test def privilegeChecksRunOrRefuseTheDelegate(): Unit = {
    val (a, b, c) = (args(0), args(1), args(2))
    val checked = new SecurityCheckFunctionValue(new Function2Value((_, x, y) => s(x, y), p(0), p(1)), privilege)
    val unary = new UnarySecurityFunctionValue(new Upper, privilege)
    val binary = new BinarySecurityFunctionValue(new Concat2, privilege)
    val ternary = new TernarySecurityFunctionValue(new Concat3, privilege)
    // Under the permissive shared context, each wrapper returns exactly what its delegate would,
    // including callInline on the checked Function2Value.
    assertEquals(Seq("ab", "ab", "A", "ab", "abc"), Seq(checked.call(a, b), checked.callInline(Array[Value[_]](a, b)), unary.call(a), binary.call(a, b), ternary.call(a, b, c)).map(text))
    // The wrapper reports its delegate's parameter names, arity and label.
    assertEquals((Seq("p0", "p1"), 2, "AnonymousFunction(p0:String,p1:String)"), (checked.parameters.map(_.name).toSeq, checked.minParams, checked.label))
    assertEquals((Seq[Type](StringType, StringType, NumberType), 2, 3), (ternary.parameterTypes.toSeq, ternary.minParams, ternary.maxParams))
    // The binary wrapper names its parameters lhs and rhs; minParams 1 comes from Concat2's
    // default right value.
    assertEquals((Seq("lhs", "rhs"), 1), (binary.parameters.map(_.name).toSeq, binary.minParams))
    val refused: EvaluationContext = banned
    // Each entry is a partially applied call, so it runs only inside assertThrows with the refused
    // context. checked.call() has no arguments at all, yet it still raises the privilege violation
    // rather than an argument error.
    for (call <- Seq[EvaluationContext => Value[_]](checked.call(a, b)(_), checked.call()(_), unary.call(a)(_), binary.callInline(a, b)(_), ternary.call(Array[Value[_]](a, b, c))(_))) {
      assertThrows(classOf[SecurityPrivilegeViolation], () => call(refused))
    }
    // The child privilege names the banned one as its parent, and the banned context refuses it as
    // well.
    val child = new SecurityCheckFunctionValue(new Function0Value(_ => NullValue), WeaveRuntimePrivilege("test.fs.read", Some(privilege)))
    assertThrows(classOf[SecurityPrivilegeViolation], () => child.call()(refused))
  }

  @Test def patternsMatchAsTheirKindSays(): Unit = {
    // Ad hoc value holding the regex a+b; its comparison throws because patterns never compare it.
    val regex = new Value[Regex] with EmptyLocationCapable {
      override type T = Regex
      override def evaluate(implicit ctx: EvaluationContext): Regex = "a+b".r
      override def valueType(implicit ctx: EvaluationContext): Type = AnyType
      override def compareTo(value: Value[_])(implicit ctx: EvaluationContext) = throw new UnableToCompareException(location(), AnyType)
    }
    // Coerces its argument to Number before testing evenness, so StringValue "2" matches as well
    // as 4.
    val even = new Function1Value((c, v) => BooleanValue(NumberType.coerce(v)(c).evaluate(c).toInt % 2 == 0), p(0))
    val emptyArray = ArrayValue(Seq())
    val emptyObject = ObjectValue(Array[KeyValuePair]())
    val array = ArrayValue(Seq(NullValue))
    val obj = ObjectValue(Array(KeyValuePair(KeyValue("k"), NullValue)))
    // Each triple holds a pattern, values that must match and values that must not. The regex does
    // not match "aabc", so a regex must cover the whole text. The literal 1 also matches the
    // string "1". ArrayPattern and ObjectPattern need non-empty containers, and the text "[1]" is
    // not an array.
    val cases = Seq[(Pattern, Seq[Value[_]], Seq[Value[_]])](
      (new RegexPattern(regex), Seq(StringValue("aab"), KeyValue("ab")), Seq(StringValue("aabc"), StringValue("b"))),
      (new TypePattern(TypeValue(StringType)), Seq(StringValue("1")), Seq(NumberValue(1))),
      (new LiteralPattern(NumberValue(1)), Seq(NumberValue(1), StringValue("1")), Seq(NumberValue(2), BooleanValue.TRUE_BOOL)),
      (new ExpressionPattern(even), Seq(NumberValue(4), StringValue("2")), Seq(NumberValue(3))),
      (ArrayPattern, Seq(array), Seq(emptyArray, obj, StringValue("[1]"))), (EmptyArrayPattern, Seq(emptyArray), Seq(array, emptyObject)),
      (ObjectPattern, Seq(obj), Seq(emptyObject, array)), (EmptyObjectPattern, Seq(emptyObject), Seq(obj, emptyArray)))
    for ((pattern, yes, no) <- cases) {
      // The pattern and the value go into the message, so a failure names the exact case.
      yes.foreach(v => assertTrue(pattern.matches(v), pattern + " " + v))
      no.foreach(v => assertFalse(pattern.matches(v), pattern + " " + v))
    }
  }

  @Test def nativeFunctionsAreFoundThroughTheRuntimeServices(): Unit = {
    // Both managers must resolve the same native and report the same errors.
    val lookups = Seq[NameIdentifier => FunctionValue](NativeValueManager.getFunctionValue, org.mule.weave.v2.module.native.NativeValueManager.getFunctionValue)
    for (lookup <- lookups) {
      assertEquals("HI", text(lookup(NameIdentifier("test::mod::upper")).call(StringValue("hi"))))
      // Three failure kinds: an unknown value in a known module, an unknown module, and a name
      // with no module prefix.
      val errors = Seq("test::mod::lower", "other::upper", "upper").map(n => assertThrows(classOf[InvalidNativeNameException], () => lookup(NameIdentifier(n))).getMessage)
      assertEquals(Seq("Unable to find native value lower at module test::mod.", "Unable to find native module other.", "Native name upper should have a module prefix."), errors)
    }
  }
}
