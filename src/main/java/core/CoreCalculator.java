package core;

import core.evaluate.CoreCalculatorElement;
import core.parser.naturalLanguage.NaturalTokensTranslator;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;

/**
 * Plain stand-in for the real flowchart engine's calculator: evaluates an expression with JEXL
 * over the variables of a Memory. It accepts the operators below (the word operators too), the
 * java.lang.Math functions by their plain names, e.g. sqrt(x), and the program's own functions
 * that the Memory sees.
 */
public class CoreCalculator {

    private static final String[] OPERATORS = {
        "+", "-", "*", "/", "%", "==", "!=", "<", "<=", ">", ">=", "&&", "||", "!", "and", "or", "not"
    };

    private static final JexlEngine JEXL = createEngine();

    private static JexlEngine createEngine() {
        // Functions called with no namespace are looked up in java.lang.Math, after the
        // program's own functions that the Memory holds.
        Map<String, Object> namespaces = new HashMap<>();
        namespaces.put(null, Math.class);
        return new JexlBuilder().namespaces(namespaces).cache(512).strict(true).silent(false).debug(false).create();
    }

    /**
     * The value of the expression; an unknown variable, a wrong operand or bad text throws.
     */
    public static Object evaluate(String expression, Memory mem) {
        return JEXL.createExpression(expression).evaluate(mem);
    }

    /**
     * The functions and operators the calculator accepts. Their names are the same in every
     * language, so the translator changes none of them.
     */
    public static FunctionsAndOperators getFunctionsAndOperatorsList(NaturalTokensTranslator t) {
        TreeSet<String> names = new TreeSet<>();
        for (Method m : Math.class.getMethods()) {
            if (Modifier.isStatic(m.getModifiers())) {
                names.add(m.getName());
            }
        }
        List<CoreCalculatorElement> functions = new ArrayList<>();
        names.forEach(name -> functions.add(new CoreCalculatorElement(name)));
        List<CoreCalculatorElement> operators = new ArrayList<>();
        for (String op : OPERATORS) {
            operators.add(new CoreCalculatorElement(op));
        }
        return new FunctionsAndOperators(functions, operators);
    }
}
