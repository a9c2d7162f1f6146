package core;

import core.evaluate.CoreCalculatorElement;

import java.util.List;

/**
 * Plain stand-in for the real flowchart engine's list of the functions and operators the
 * calculator accepts.
 */
public class FunctionsAndOperators {

    public List<CoreCalculatorElement> functions;
    public List<CoreCalculatorElement> operators;

    public FunctionsAndOperators(List<CoreCalculatorElement> functions, List<CoreCalculatorElement> operators) {
        this.functions = functions;
        this.operators = operators;
    }
}
