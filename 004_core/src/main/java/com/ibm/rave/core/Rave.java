package com.ibm.rave.core;

import com.ibm.rave.codegenerator.annotations.SwiftMethodOverload;
import com.ibm.rave.core.arrays.Bisector;
import com.ibm.rave.core.arrays.Deviation;
import com.ibm.rave.core.arrays.Extent;
import com.ibm.rave.core.arrays.Mean;
import com.ibm.rave.core.arrays.Median;
import com.ibm.rave.core.arrays.Merge;
import com.ibm.rave.core.arrays.MinMax;
import com.ibm.rave.core.arrays.Nest;
import com.ibm.rave.core.arrays.Pairs;
import com.ibm.rave.core.arrays.Permute;
import com.ibm.rave.core.arrays.Quantile;
import com.ibm.rave.core.arrays.Range;
import com.ibm.rave.core.arrays.RaveSet;
import com.ibm.rave.core.arrays.Shuffle;
import com.ibm.rave.core.arrays.Sort;
import com.ibm.rave.core.arrays.Sum;
import com.ibm.rave.core.arrays.Variance;
import com.ibm.rave.core.arrays.Zip;
import com.ibm.rave.core.behavior.Behavior;
import com.ibm.rave.core.capabilities.Capabilities;
import com.ibm.rave.core.collections.ArrayEx;
import com.ibm.rave.core.collections.MapFunctionClass;
import com.ibm.rave.core.color.Color;
import com.ibm.rave.core.color.Colors;
import com.ibm.rave.core.color.HCL;
import com.ibm.rave.core.color.HSL;
import com.ibm.rave.core.color.LAB;
import com.ibm.rave.core.color.RGB;
import com.ibm.rave.core.css.CSSEngine;
import com.ibm.rave.core.ease.Easing;
import com.ibm.rave.core.event.Dispatcher;
import com.ibm.rave.core.event.TouchList;
import com.ibm.rave.core.event.TouchUtil;
import com.ibm.rave.core.event.Touches;
import com.ibm.rave.core.format.FormatPrefix;
import com.ibm.rave.core.format.Round;
import com.ibm.rave.core.functions.DoubleValueFunction;
import com.ibm.rave.core.geo.Geo;
import com.ibm.rave.core.geom.Geom;
import com.ibm.rave.core.geom.Point;
import com.ibm.rave.core.geom.Point3;
import com.ibm.rave.core.globalization.Bidi;
import com.ibm.rave.core.graphicUtils.CanvasUtil;
import com.ibm.rave.core.internal.nativeImpl.PlatformInitialization;
import com.ibm.rave.core.interpolate.ArrayInterpolation;
import com.ibm.rave.core.interpolate.ColorInterpolation;
import com.ibm.rave.core.interpolate.Interpolate;
import com.ibm.rave.core.interpolate.InterpolatorFactory;
import com.ibm.rave.core.interpolate.Interpolators;
import com.ibm.rave.core.interpolate.NumberInterpolation;
import com.ibm.rave.core.interpolate.RoundInterpolation;
import com.ibm.rave.core.interpolate.StringInterpolation;
import com.ibm.rave.core.interpolate.TransformInterpolation;
import com.ibm.rave.core.interpolate.ZoomInterpolation;
import com.ibm.rave.core.layout.Layout;
import com.ibm.rave.core.locale.Locale;
import com.ibm.rave.core.locale.NumberFormat;
import com.ibm.rave.core.math.Random;
import com.ibm.rave.core.nativeImpl.arrays.AssociativeArrays;
import com.ibm.rave.core.nativeImpl.dsv.Csv;
import com.ibm.rave.core.nativeImpl.dsv.DsvFactory;
import com.ibm.rave.core.nativeImpl.dsv.Tsv;
import com.ibm.rave.core.nativeImpl.event.EventTracker;
import com.ibm.rave.core.nativeImpl.event.Mouse;
import com.ibm.rave.core.nativeImpl.format.Requote;
import com.ibm.rave.core.nativeImpl.interpolate.ObjectInterpolation;
import com.ibm.rave.core.nativeImpl.timer.Timer;
import com.ibm.rave.core.nativeImpl.xhr.XhrHtml;
import com.ibm.rave.core.nativeImpl.xhr.XhrIdentity;
import com.ibm.rave.core.nativeImpl.xhr.XhrJson;
import com.ibm.rave.core.nativeImpl.xhr.XhrText;
import com.ibm.rave.core.nativeImpl.xhr.XhrXml;
import com.ibm.rave.core.scales.Scales;
import com.ibm.rave.core.scene.ImageCreatedCallback;
import com.ibm.rave.core.scene.ImageFactory;
import com.ibm.rave.core.scene.SceneNode;
import com.ibm.rave.core.selector.Selection;
import com.ibm.rave.core.selector.Selector;
import com.ibm.rave.core.selector.ValueFunction;
import com.ibm.rave.core.svg.SVG;
import com.ibm.rave.core.time.Time;
import com.ibm.rave.core.transform.Transform;
import com.ibm.rave.core.transform.TransformParser;
import com.ibm.rave.core.transition.Transition;
import com.ibm.rave.core.util.Comparator;
import com.ibm.rave.core.util.Namespace;
import com.ibm.rave.core.util.RaveUtil;
import com.ibm.rave.core.util.StringFormatter;

import java.util.List;
import java.util.Map;

/**
 *	Entry point to the Rave library. Includes code to initialize
 *  platform specific implementations and point to fields and functions
 *  that can read the root of the scene graph and perform data driven
 *  transformational work using the much coveted D3 idioms.
 */
public final class Rave {

	static {
		// Java runs static initializers in textual order, so the platform is set up before any
		// field below is initialized. Keep this block first.
		PlatformInitialization.init();
	}
	
	/**
	 * The shared instances below are captured once, when this class loads.
	 */
	public static final RaveUtil util = RaveUtil
			.getInstance();
	/**
	 * Null until assigned. The field is not final, so an engine can be set after loading.
	 */
	public static CSSEngine css = null;
	public static final CanvasUtil canvas = CanvasUtil.INSTANCE;
	public static final EventTracker event = EventTracker.INSTANCE;
	/**
	 * This is the same object as Configuration.INSTANCE at load time only. getImage reads
	 * Configuration.INSTANCE directly, so replacing this field does not affect image lookup.
	 */
	public static Configuration configuration = Configuration.INSTANCE;
	
	/**
	 * Unlike most fields here, timer, ns, configuration and interpolators are not final and can be
	 * replaced at runtime.
	 */
	public static Timer timer = Timer.INSTANCE;
	public static final Geom geom = Geom.INSTANCE;
	public static final Scales scale = Scales.INSTANCE;
	public static final Layout layout = Layout.INSTANCE;
	public static final Capabilities capabilities = Capabilities.INSTANCE;
	public static final SVG svg = SVG.getInstance();
	public static final Geo geo = Geo.INSTANCE;
	public static final Behavior behavior = Behavior.INSTANCE;
	public static final Time time = Time.getInstance();
	public static final Bidi bidi = Bidi.INSTANCE;
    public static Namespace ns = Namespace.INSTANCE;
	public static final Random random = Random.INSTANCE;
	
	/**
	 * Bound to Locale.DEFAULT_LOCALE when the class loads.
	 */
	public static final NumberFormat format = new NumberFormat(
			Locale.DEFAULT_LOCALE);
	public static final StringFormatter formatter = StringFormatter.INSTANCE;
	public static final Locale locale = Locale.getInstance();

	public static final Bisector.BisectorFunction<Object> bisectLeft = Bisector.bisectLeft;
	public static final Bisector.BisectorFunction<Object> bisectRight = Bisector.bisectRight;
	public static final Bisector.BisectorFunction<Object> bisect = Bisector.bisect;

	public static final Comparator<Object> descending = Sort.descending;
	public static final Comparator<Object> ascending = Sort.ascending;

	public static final Easing ease = Easing.INSTANCE;
	/**
	 * This is the Class object, not a color instance. Colors are built through rgb, rgba, hsl, hcl
	 * and lab below.
	 */
	public static final Class<Color> color = Color.class;
	public static Interpolators interpolators = Interpolators.INSTANCE;
	public static final Interpolate interpolate = Interpolate.INSTANCE;

	/**
	 * Shared interpolator factories whose type parameter tells what each accepts. For example,
	 * interpolateArray takes Object[], interpolateTransform takes String and interpolateZoom takes
	 * Point3.
	 */
	public static final InterpolatorFactory<Object> interpolateHcl = ColorInterpolation.HCLINSTANCE;
	public static final InterpolatorFactory<Object> interpolateHsl = ColorInterpolation.HSLINSTANCE;
	public static final InterpolatorFactory<Object> interpolateLab = ColorInterpolation.LABINSTANCE;
	public static final InterpolatorFactory<Object> interpolateRgb = ColorInterpolation.RGBINSTANCE;

	public static final InterpolatorFactory<Object> interpolateString = StringInterpolation.INSTANCE;
	public static final InterpolatorFactory<Object> interpolateNumber = NumberInterpolation.INSTANCE;
	public static final InterpolatorFactory<Object> interpolateRound = RoundInterpolation.INSTANCE;
	
	public static final InterpolatorFactory<Object[]> interpolateArray = ArrayInterpolation.INSTANCE;
	public static final InterpolatorFactory<Object> interpolateObject = ObjectInterpolation.INSTANCE;
	public static final InterpolatorFactory<String> interpolateTransform = TransformInterpolation.INSTANCE;
	public static final InterpolatorFactory<Point3> interpolateZoom = ZoomInterpolation.INSTANCE;

	public static final XhrIdentity xhr = XhrIdentity.INSTANCE;
	public static final XhrText text = XhrText.INSTANCE;
	public static final XhrJson json = XhrJson.INSTANCE;
	public static final XhrHtml html = XhrHtml.INSTANCE;
	public static final XhrXml xml = XhrXml.INSTANCE;
	
	public static final DsvFactory dsv = DsvFactory.INSTANCE;
	public static final Csv csv = Csv.INSTANCE;
	public static final Tsv tsv = Tsv.INSTANCE;
	
	/**
	 * One MapFunctionClass instance shared by all callers.
	 */
	public static final MapFunctionClass map = new MapFunctionClass();
	
	/**
	 * Reads CSS declarations from trans.
	 * 
	 * @param trans
	 * @return Transform instance for the given CSS declaration.
	 */
	public static final Transform transform(final String trans) {
		// The string is parsed on every call; nothing is cached here.
		return TransformParser.create(trans);
	}
	
	/**
	 * Selects the given element into a Selector object that can be
	 * manipulated using the various dom methods provided. If a non-null
	 * selection exists, the original selection is returned.
	 * 
	 * @param node
	 * @return Selector instance for this node.
	 */
	public static Selector select(final SceneNode node) {
		// Each select and selectAll call builds a new Selector; nothing is reused between calls.
		return new Selector().init(node);
	}

	/**
	 * Selects the element using the query selection string. If a non-null
	 * selection exists, the original selection is returned.
	 * 
	 * @param cssSelectorQuery
	 * @return Selector instance for the given query.
	 */
	public static Selector select(final String cssSelectorQuery) {
		return new Selector().init(cssSelectorQuery);
	}

	/**
	 * Selects all elements from nodes and packages it into a reusable Selection
	 * object.
	 * 
	 * @param nodes to select
	 * @return Selection instance for the selected nodes.
	 */
	public static Selector selectAll(final List<SceneNode> nodes) {
		return new Selector().initAll(nodes);
	}

	/**
	 * Selects all elements from nodes and packages it into a reusable Selection
	 * object.
	 * 
	 * @param cssSelectorQuery
	 * @return Selection instance for selected nodes
	 */
	public static Selector selectAll(final String cssSelectorQuery) {
		return new Selector().initAll(cssSelectorQuery);
	}

	/**
	 * Creates a transition object to perform state animations. You can
	 * configure the transition with a variety of factors including easing,
	 * durations and timing delays. A delayed animation task is used to trigger
	 * state changes.
	 * <p/>
	 * When a transition is started the following events are thrown:
	 * <ul>
	 * <li>"start" - all transition have begun
	 * <li>"end" - all transitions have completed
	 * </ul>
	 * 
	 * @return Transition
	 */
	public static Transition transition() {
		// All transition overloads pass their arguments unchanged to Transition.newTransition; the
		// nsuri variants name the namespace explicitly.
		return Transition.newTransition();
	}
	
	/**
	 * Creates a transition object to perform state animations. You can
	 * configure the transition with a variety of factors including easing,
	 * durations and timing delays. A delayed animation task is used to trigger
	 * state changes.
	 * <p/>
	 * When a transition is started the following events are thrown:
	 * <ul>
	 * <li>"start" - all transition have begun
	 * <li>"end" - all transitions have completed
	 * </ul>
	 * 
	 * @param selection might be null
	 * @return
	 */
	public static Selection<?> transition(final Selection<?> selection) {
		// Returns a Selection rather than a Transition, unlike the overloads without a selection
		// argument.
		return Transition.newTransition(selection);
	}
	
	/**
     * Creates a transition object to perform state animations. You can
     * configure the transition with a variety of factors including easing,
     * durations and timing delays. A delayed animation task is used to trigger
     * state changes.
     * <p/>
     * When a transition is started the following events are thrown:
     * <ul>
     * <li>"start" - all transition have begun
     * <li>"end" - all transitions have completed
     * </ul>
     * 
     * @return Transition
     */
    public static Transition transition(final String nsuri) {
        return Transition.newTransition(nsuri);
    }
    
    /**
     * Creates a transition object to perform state animations. You can
     * configure the transition with a variety of factors including easing,
     * durations and timing delays. A delayed animation task is used to trigger
     * state changes.
     * <p/>
     * When a transition is started the following events are thrown:
     * <ul>
     * <li>"start" - all transition have begun
     * <li>"end" - all transitions have completed
     * </ul>
     * 
     * @param selection might be null
     * @return
     */
    public static Selection<?> transition(final Selection<?> selection, final String nsuri) {
        return Transition.newTransition(selection, nsuri);
    }
	
	/**
	 * Merges the specified array of arrays of generic type E
	 * 
	 * @param <E>
	 * @param arrays Array of arrays of generic type E
	 * @return merged array of type E
	 */
	public static <E> List<E> merge(final List<List<E>> arrays) {
		return Merge.merge(arrays);
	}

	/**
	 * Returns the maximum value in an array. The iterator f is invoked for each
	 * Number in the array, in order. Returns undefined if the array is empty.
	 * <p/>
	 * This implementation requires a list of Number objects, any other types
	 * are ignored.
	 * 
	 * @param numbers
	 * @return max number in numbers
	 */
	public static Object max(final List<?> numbers) {
		// The result is typed Object, so callers cast it to the element type they supplied.
		return MinMax.max(numbers);
	}
	
	/**
	 * Returns the maximum value in an array. The iterator f is invoked for each
	 * Number in the array, in order. Returns undefined if the array is empty.
	 * <p/>
	 * This implementation requires a list of Number objects, any other types
	 * are ignored.
	 * 
	 * @param data
	 * @param valueFunction
	 * @return max number in numbers
	 */
	public static Object max(final List<?> data, final ValueFunction<List<?>,? extends Object> valueFunction) {
		return MinMax.max(data, valueFunction);
	}
	
	/**
	 * Returns the minimum value in an array. The iterator f is invoked for each
	 * Number in the array, in order. Returns undefined if the array is empty.
	 * <p/>
	 * This implementation requires a list of Number objects, any other types
	 * are ignored.
	 * 
	 * @param numbers
	 * @return min number
	 */
	public static Object min(final List<?> numbers) {
		return MinMax.min(numbers);
	}
	
	/**
	 * Returns the minimum value in an array. The iterator f is invoked for each
	 * Number in the array, in order. Returns undefined if the array is empty.
	 * <p/>
	 * This implementation requires a list of Number objects, any other types
	 * are ignored.
	 * 
	 * @param data
	 * @param valueFunction
	 * @return
	 */
	public static Object min(final List<?> data, final ValueFunction<List<?>,? extends Object> valueFunction) {
		return MinMax.min(data, valueFunction);
	}
	
	/**
	 * Returns the p-quantile of the array numbers. The p-quantile is the value
	 * below which a proportion p of the samples in the array lie. A p-value of
	 * .5 indicates the median, below which 50% of the samples lie.
	 * 
	 * @param numbers to perform quantile calculation on.
	 * @param p
	 * @return
	 */
	public static Number quantile(List<Object> numbers, double p) {
		// The parameter is List<Object>, and Java generics are invariant, so a List<Double> must
		// be copied or declared as List<Object> before it can be passed.
		return Quantile.quantile(numbers, p);
	}
	
	/**
	 * Returns an estimate of a population's standard deviation from a finite
	 * sample using Bessel's correction. If the array has length <2, this
	 * function returns 0.
	 * 
	 * @param numbers to perform deviation on
	 * @return
	 */
	public static Number deviation(Object[] numbers) {
		// The deviation, variance, mean, median and extent helpers take Object[] rather than a
		// List, unlike max, min and sum.
		return Deviation.deviation(numbers);
	}
	
	/**
	 * Returns an estimate of a population's standard deviation from a finite
	 * sample using Bessel's correction. If the array has length <2, this
	 * function returns 0.
	 * 
	 * @param data
	 * @param fn  Optional accessor
	 * @return
	 */
	public static Number deviation(Object[] data, ValueFunction<? super Object[], ? extends Number> fn) {
		return Deviation.deviation(data, fn);
	}
	
	/**
	 * Returns the unbiased population variance from a finite sample. If the
	 * array has length <2, this function returns 0.
	 * 
	 * @param numbers
	 * @return
	 */
	public static Number variance(Object[] numbers) {
		return Variance.variance(numbers);
	}
	
	/**
	 * Returns the unbiased population variance from a finite sample. If the
	 * array has length <2, this function returns 0.
	 * 
	 * @param data
	 * @param fn Optional accessor
	 * @return
	 */
	public static Number variance(Object[] data, ValueFunction<? super Object[], ? extends Number> fn) {
		return Variance.variance(data, fn);
	}
	
	/**
	 * Returns the mean of the array. Null and undefined values are ignored.
	 * @param numbers
	 * @return
	 */
	public static Number mean(Object[] numbers) {
		return Mean.mean(numbers);
	}
	
	/**
	 * Returns the mean of the array. Null and undefined values are ignored.
	 * @param data
	 * @param fn Optional accessor
	 * @return
	 */
	public static Number mean(Object[] data, ValueFunction<? super Object[], ? extends Number> fn) {
		return Mean.mean(data, fn);
	}
	
	/**
	 * Returns the median value in an array. Returns undefined if the array is empty.
	 * <p>This implementation requires a list of Number objects, all other types are ignored
	 * @param numbers
	 * @return
	 */
	public static Number median(Object[] numbers) {
		return Median.median(numbers);
	}
	
	/**
	 * Returns the median of the array. Return undefined if the array is empty.
	 * @param data
	 * @param fn Optional accessor
	 * @return
	 */
	public static Number median(Object[] data, ValueFunction<? super Object[], ? extends Number> fn) {
		return Median.median(data, fn);
	}
	
	/**
	 * Returns the minimum and maximum value in an array. Returns an array of
	 * [min, max]. Returns [undefined, undefined] if the array is empty.
	 * 
	 * @param array
	 * @return
	 */
	public static List<Object> extent(Object[] array) {
		return Extent.extent(array);
	}
	
	/**
	 * Returns the minimum and maximum value in an array. Returns an array of
	 * [min, max]. Returns [undefined, undefined] if the array is empty.
	 * 
	 * @param array
	 * @param v
	 * @return
	 */
	public static List<Object> extent(Object[] array, ValueFunction<Object[],Object> v) {
		return Extent.extent(array, v);
	}

	/**
	 * Summates the array of Numbers; empty arrays sum to zero.
	 * 
	 * @param numbers
	 * @return
	 */
	public static Number sum(List<?> numbers) {
		return Sum.sum(numbers);
	}
	
	/**
	 * Summates the array of Numbers; empty arrays sum to zero.
	 * 
	 * @param data
	 * @param valueFunction
	 * @return
	 */
	public static Number sum(List<?> data, ValueFunction<List<?>,? extends Number> valueFunction) {
		return Sum.sum(data, valueFunction);
	}
		
	/**
	 * Transposes the specified array of arrays of generic type T
	 * 
	 * @param arrayToTranspose - The outer array contains the values in first
	 *        dimension, and the inner arrays contain the values that should be
	 *        transposed into the second dimension.
	 * @return the transposed array
	 */
	@SuppressWarnings("unchecked")
	public static <T> ArrayEx<ArrayEx<T>> zip(List<T>... arrayToTranspose) {
		// Generic varargs. The suppression silences the unchecked warning this declaration raises.
		// Calling with no arguments passes an empty array.
		return Zip.zip(arrayToTranspose);
	}

    /**
     * Transposes the specified array of arrays of generic type T
     * 
     * @param arrayToTranspose - The outer array contains the values in first
     *        dimension, and the inner arrays contain the values that should be
     *        transposed into the second dimension.
     * @return the transposed array
     */
    public static <T> ArrayEx<ArrayEx<T>> transpose(List<T>[] arrayToTranspose) {
        // Same Zip.zip as zip, but callers already holding a List<T>[] pass it directly instead of
        // through varargs.
        return Zip.zip(arrayToTranspose);
    }

	/**
	 * Creates a new array (shallow copy) of generic type T, permuting the array
	 * based on the supplied indexes. For example:
	 * 
	 * <pre>
	 * <code>
	 * String[] alphabet = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J" };
	 * Integer[] permutedIndexes = new Integer[] { 3, 1, 6, 2, 5, 1, 2 };
	 * String[] permutedAlphabet = Rave.permute(alphabet, permutedIndexes);
	 * // produces the following from permutedAlphabet
	 * ["D", "B", "G", "C", "F", "B", "C"]
	 * </code>
	 * </pre>
	 * 
	 * @param inputArray - The array of generic type T values
	 * @param indexes - The integers representing the indexes within array T to
	 *        form the return value
	 * @return the permutation of array generic type T
	 */
	public static <T> ArrayEx<T> permute(List<T> inputArray, List<Integer> indexes) {
		return Permute.permute(inputArray, indexes);
	}

	/**
	 * Returns the specified inputArray with shuffled content.
	 * @param inputArray
	 * @return
	 */
	public static <T> List<T> shuffle(List<T> inputArray) {
		return Shuffle.shuffle(inputArray);
	}
	
	/**
	 * Returns the specified inputArray with its content shuffled starting at index 'start'.
	 * @param inputArray
	 * @param start
	 * @return
	 */
	public static <T> List<T> shuffle(List<T> inputArray, int start) {
		return Shuffle.shuffle(inputArray, start);
	}
	
	/**
	 * Returns the specified inputArray with its content shuffled starting at index 'start' and ending at index 'end'.
	 * @param inputArray
	 * @param start
	 * @param end
	 * @return
	 */
	public static <T> List<T> shuffle(List<T> inputArray, int start, int end) {
		return Shuffle.shuffle(inputArray, start, end);
	}
	
	/**
	 * Returns an array of numbers, starting at zero, incrementing by step,
	 * until reaching (but not including) stop.
	 * 
	 * @return An array of numbers
	 */
    @SwiftMethodOverload(skipOverloads="Bool")
	public static ArrayEx<Number> range(Object stop) {
		// The bounds are typed Object, so any boxed number can be passed. They reach Range.create
		// unchanged.
		return Range.create(stop);
	}
	
	/**
	 * Returns an array of numbers, starting at start, incrementing by step, until reaching (but not
	 * including) stop. If step is not specified, it defaults to 1. If a negative step is specified, the
	 * enumerated values will be negative. If step is zero, returns an empty array.
	 * @param start
	 * @param stop
	 * @return
	 */
    @SwiftMethodOverload(skipOverloads="Bool")
	public static ArrayEx<Number> range(Object start, Object stop) {
		return Range.create(start, stop);
	}
	
	/**
	 * Returns an array of numbers, starting at start, incrementing by step, until reaching (but not
	 * including) stop. If step is not specified, it defaults to 1. If a negative step is specified, the
	 * enumerated values will be negative. If step is zero, returns an empty array.
	 * @param start
	 * @param stop
	 * @param step
	 * @return
	 */
    @SwiftMethodOverload(skipOverloads="Bool")
	public static ArrayEx<Number> range(Object start, Object stop, Object step) {
		return Range.create(start, stop, step);
	}
	
	/**
	 * Creates a bisector with the specified comparator.
	 * @param <T>
	 * @param comparator
	 * @return A bisector with the specified comparator.
	 */
	public static <T> Bisector<T> bisector(Comparator<T> comparator) {
		return Bisector.create(comparator);
	}
	
	/**
	 * Creates a bisector for the specified accessor function.
	 * @param <T>
	 * @param f
	 * @return a bisector using the specified accessor function.
	 */
	public static <T> Bisector<T> bisector(DoubleValueFunction<T> f) {
		return Bisector.create(f);
	}

	/**
	 * Constructs a dispatch object with the specified type names. The returned
	 * object is a function, that when called with a string array as the first argument, 
	 * invokes the callback, if any, associated with each type. If no such callback exists 
	 * for a type, no action is performed.
	 * @param types an array of string type names. 
	 * @return
	 */
	public static <C> Dispatcher<C> dispatch(String...types) {
		// Varargs, so calling with no type names passes an empty array.
		return Dispatcher.create(types);
	}
	
	/**
	 * Point method - get x,y coordinate from DOM using position of the mouse cursor
	 * @param container the element that the mouse event is relative to 
	 * @return the x, y position, relative to container
	 **/
	public static Point mouse(SceneNode container){
		return Mouse.mousePoint(container);
	}
	
	/**
	 * Retrieves the x, y position of the specified touch identifier relative to the container.
	 * @param container
	 * @param touches a TouchList
	 * @param touchId
	 * @return the x, y point for the specified touch identifier relative to the container.
	 */
	public static Point touch(SceneNode container, TouchList touches, String touchId) {
		return TouchUtil.touch(container, touches, touchId);
	}
	
	/**
	 * Retrieves the x, y position of specified touch identifier relative to the container
	 * using the touches from the current DOM event.
	 * @param container
	 * @param touchId
	 * @return the x, y point for the touch identifier relative to container using the current DOM event.
	 */
	public static Point touch(SceneNode container, String touchId) {
		return TouchUtil.touchFromSource(container, touchId);
	}
	
	/**
	 * Returns the touch points for a container using the source DOM event.
	 * @param container
	 * @return the touch points for a container
	 */
	public static List<Touches.TouchPoint> touches(SceneNode container) {
		return Touches.touches(container);
	}
	
	/**
	 * Returns the touch points for a container using the specified touches.
	 * @param container
	 * @param touches a TouchList
	 * @return the touch points for a container using the specified touches.
	 */
	public static List<Touches.TouchPoint> touches(SceneNode container, TouchList touches) {
		return Touches.touches(container, touches);
	}
	
	/**
	 * Creates a new LAB color object
	 * 
	 * @param l
	 * @param a
	 * @param b
	 * @return LAB color
	 */
	public static LAB lab(double l, double a, double b) {
		return Colors.newLAB(l, a, b);
	}
	
	/**
	 * Creates a new LAB color object
	 * @param color
	 * @return LAB color
	 */
    @SwiftMethodOverload(overloads="String")
	public static LAB lab(Object color) {
		// Typed as Object so one overload covers every color input form. Conversion is left
		// entirely to Colors. The same holds for hcl, hsl and rgb below.
		return Colors.newLAB(color);
	}
	
	/**
	 * Creates a new HCL color object
	 * @param h
	 * @param c
	 * @param l
	 * @return HCL color
	 */
	public static HCL hcl(double h, double c, double l) {
		return Colors.newHCL(h, c, l);
	}
	
	/**
	 * Constructs a new HCL color object for the given color
	 * 
	 * @param color
	 * @return HCL color
	 */
    @SwiftMethodOverload(overloads="String")
	public static HCL hcl(Object color) {
		return Colors.newHCL(color);
	}

	/**
	 * Constructs a new HSL color object
	 * 
	 * @param h
	 * @param s
	 * @param l
	 * @return HSL color
	 */
	public static HSL hsl(double h, double s, double l) {
		return Colors.newHSL(h, s, l);
	}
	
	/**
	 * Constructs a new HSL color object for the given color
	 * 
	 * @param color
	 * @return HSL color
	 */
    @SwiftMethodOverload(overloads="String")
	public static HSL hsl(Object color) {
		return Colors.newHSL(color);
	}

	/**
	 * Constructs a new RGB color
	 * 
	 * @param r
	 * @param g
	 * @param b
	 * @return RGB color
	 */
	public static RGB rgb(int r, int g, int b) {
		// The channels are ints here, while rgba adds its opacity as a double.
		return Colors.newRGB(r, g, b);
	}
	
	/**
	 * Constructs a new RGB color
	 * 
	 * @param color
	 * @return RGB color
	 */
    @SwiftMethodOverload(overloads="String")
	public static RGB rgb(Object color) {
		return Colors.newRGB(color);
	}
	
	/**
	 * Constructs a new RGB color
	 * 
	 * @param r
	 * @param g
	 * @param b
	 * @param a - opacity for the color
	 * @return RGB color
	 */
	public static RGB rgba(int r, int g, int b, double a) {
		return Colors.newRGBA(r, g, b, a);
	}
	
	/**
	 * Returns the specified number n, rounded to the nearest multiple of
	 * precision.
	 * 
	 * @param number to round
	 * @param precision - specified multiple
	 * @return number rounded to the nearest multiple of precision.
	 */
	public static final double round(double number, double precision) {
		return Round.round(number, precision);
	}

	/**
	 * Re-quotes a string for use in a regular expression. The argument string
	 * will have the following characters escaped: "\", "/", ".", "*", "+", "?",
	 * "|", "(", ")", "[", "]", "{", "}" and "$".
	 * 
	 * @param string
	 * @return The argument string with described characters escaped.
	 */
	public static final String requote(final String string) {
		return Requote.requote(string);
	}

	/**
	 * Formats a number with the specified significant digits
	 * followed by an SI unit prefix.
	 *  
	 * @param number value to format
	 * @param digits - number of significant digits, may be undefined or null
	 * @return a deferred formatter function that takes a single numeric argument and formats it
	 */
	public static final FormatPrefix formatPrefix(double number, Integer digits) {
		// digits is a boxed Integer, so null reaches FormatPrefix as is.
		return FormatPrefix.formatPrefix(number, digits);
	}
	
	/**
	 * Returns an array of map's enumerable keys. Note that no guarantee is made
	 * about the order of returned keys; if needed, the resulting array should
	 * be sorted.
	 * 
	 * @param map
	 * @return array of map's enumerable keys.
	 */
	public static final ArrayEx<String> keys(final Map<String, ?> map) {
		return AssociativeArrays.keys(map);
	}

	/**
	 * Returns an array of map's enumerable values, in the arbitrary key order
	 * as defined by keys.
	 * 
	 * @param map
	 * @return array of map's enumerable values in order.
	 */
	public static final ArrayEx<?> values(final Map<String, ?> map) {
		return AssociativeArrays.values(map);
	}

	/**
	 * The map.entries method returns a list of a map's own enumerable keys and
	 * values.
	 * 
	 * @param map
	 * @return list of a map's own enumerable keys and values
	 */
	public static final ArrayEx<Map.Entry<String, ?>> entries(final Map<String, ?> map) {
		return AssociativeArrays.entries(map);
	}
	
	/**
	 * Returns a new map-nest operator. To build a nest, add one or more key
	 * functions using nest.key, and then specify the rollup behavior using
	 * nest.rollup, nest.entries, or nest.map.
	 * 
	 * @return new map-nest operator.
	 */
	public static Nest nest() {
		// Each call returns a new Nest instance, to be configured before use.
		return new Nest();
	}
	
	/**
	 * Returns the root selection. Equivalent to selectAll([ rave current document ]), 
	 * except that the group has no parent node, and da<i>tum</i> and parent methods are 
	 * undefined. Since the returned selection does not correspond to any element in the 
	 * current document, select has additional behavior to help set the initial selection:
	 * select behaves as selectAll - selecting matching elements as children of the root 
	 * element. While you can create a root selection using Rave.selectAll, it is 
	 * preferable to use Rave.selection.
	 * @return the root selection relative to the current document.
	 */
	public static final Selector selection() {
		// The document and its root element are fetched from PlatformInitialization on every call,
		// so the selection follows the current document.
		return new Selector().init(PlatformInitialization.getDocumentElement(PlatformInitialization.getDocument()));
	}
	
	/**
	 * Returns an array of all adjacent pairs of values in array.
	 * @param array
	 * @return
	 */
	public static Object[] pairs(Object[] array) {
		return Pairs.pairs(array);
	}
	
	/**
	 * Creates a new empty set.
	 * @return
	 */
	public static final RaveSet set() {
		// Each call creates a new set.
		return RaveSet.create();
	}
	
	/**
	 * Creates new set of the elements of the given array values.
	 * @param values
	 * @return
	 */
	public static final RaveSet set(List<Object> values) {
		return RaveSet.create(values);
	}

	/**
	 * Returns a rasterized image from the given context node.
	 * Note, if the underlying graphics system supports multiple renderers,
	 * the appropriate image snapshot factory must be specified at
	 * initialization time (Configuration.INSTANCE.setImageFactory(nsuri, factory)).
	 * @param context
	 * @param callback
	 */
	public static final void getImage(SceneNode context, ImageCreatedCallback callback) {
		// Reads Configuration.INSTANCE, not Rave.configuration, so a replaced Rave.configuration
		// is ignored here.
		Configuration config = Configuration.INSTANCE;
		// context must be non-null, since its namespace URI is read to pick the factory.
		ImageFactory factory = config.getImageFactory(context.getNamespaceURI());
		// With no factory registered for the node's namespace, this returns without ever calling
		// the callback.
		if (factory != null) factory.create(context, callback);
	}
	
	/**
	 * Returns a serialized SVG image from the given context node.
	 * @param context
	 * @param callback
	 */
	public static final void getSVGImage(SceneNode context, ImageCreatedCallback callback) {
		// getHtml must not return null, since replaceAll is called on the result.
		String svgHtml = context.getHtml();
		// replaceAll treats its pattern as a regular expression. "<root" and "</root>" hold no
		// metacharacters, and the replacement has no "$" or "\", so both are matched and inserted
		// literally. Every occurrence in the markup is rewritten.
		svgHtml = svgHtml.replaceAll("<root", "<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\"");
		// Only the tag names change. The root's existing attributes and children are kept after
		// the inserted namespace and version.
		svgHtml = svgHtml.replaceAll("</root>", "</svg>");
		// The callback runs synchronously, before this method returns.
		callback.ready(svgHtml);
	}
	
	/**
	 * Private, so the class is used only through its static members and cannot be instantiated.
	 */
	private Rave() {

	}
}
