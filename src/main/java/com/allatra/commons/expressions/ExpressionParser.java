/*
 * Turns an infix string into a tree of ExpressionNode objects by recursive splitting. After spaces
 * are removed, parse strips parentheses that wrap the whole text, records the nesting depth of
 * every character and picks one operator outside all parentheses; the text on each side is parsed
 * again and joined under the matching node. Text with no such operator becomes a NumberNode or a
 * ValueNode. The operator found first ends up nearest the root, so it binds loosest.
 */
package com.allatra.commons.expressions;

import com.allatra.commons.expressions.exceptions.ExpressionFormatException;
import com.allatra.commons.expressions.exceptions.ParenthesesException;

public class ExpressionParser {
    /**
     * Search order doubles as precedence: findNextIndex tries these from first to last, so '|'
     * splits first and binds loosest, '/' binds tightest.
     */
    public static char[] operators = {'|', '&', '=', '<', '>', '+', '-', '*', '/'};

    /**
     * Example: "a == 1 && b > 2" becomes "a==1&&b>2", splits at '&' into "a==1" and "b>2", and
     * yields AndNode(EqualsNode(a, 1.0), MoreNode(b, 2.0)).
     */
    public static ExpressionNode parseExpressionNode(String expression) throws ExpressionFormatException {
        expression = preProcess(expression);
        return parse(expression);
    }

    private static ExpressionNode parse(String expression) throws ExpressionFormatException {
        String tempStr;
        String subLeft;
        String subRight;
        ExpressionNode left;
        ExpressionNode right;

        // Must run before the depth scan so that operators inside a wrapping pair sit at depth 0:
        // "(1+2)" becomes "1+2" and then splits at '+'.
        expression = removeRedundantParentheses(expression);

        int currentIndex;
        byte[] parentheses = generateValues(expression);
        currentIndex = findNextIndex(expression, parentheses);

        // 没有其他运算符号
        if (currentIndex <= 0) {
            // Only unsigned literals become NumberNode; anything else, such as "x" or "-5",
            // becomes a ValueNode looked up by that exact text.
            if (isNumber(expression))
                return new NumberNode(Double.parseDouble(expression));
            else
                return new ValueNode(expression);
        }
        tempStr = expression.substring(0, currentIndex);
        switch (expression.charAt(currentIndex)) {
            case '-':
                subLeft = tempStr;
                subRight = expression.substring(currentIndex + 1);
                left = parse(subLeft);
                right = parse(subRight);
                return new SubtractNode(left, right);
            case '+':
                subLeft = tempStr;
                subRight = expression.substring(currentIndex + 1);
                left = parse(subLeft);
                right = parse(subRight);
                return new SumNode(left, right);
            case '/':
                subLeft = tempStr;
                subRight = expression.substring(currentIndex + 1);
                left = parse(subLeft);
                right = parse(subRight);
                return new DivideNode(left, right);
            case '*':
                subLeft = tempStr;
                subRight = expression.substring(currentIndex + 1);
                left = parse(subLeft);
                right = parse(subRight);
                return new MultiplyNode(left, right);
            case '>':
                subLeft = tempStr;
                subRight = expression.substring(currentIndex + 1);
                left = parse(subLeft);
                right = parse(subRight);
                return new MoreNode(left, right);
            case '<':
                subLeft = tempStr;
                subRight = expression.substring(currentIndex + 1);
                left = parse(subLeft);
                right = parse(subRight);
                return new LessNode(left, right);
            case '=':
                subLeft = tempStr;
                // '=' is taken as two characters: the right operand starts two positions on, so
                // "a==1" splits into "a" and "1".
                subRight = expression.substring(currentIndex + 2);
                left = parse(subLeft);
                right = parse(subRight);
                return new EqualsNode(left, right);
            case '&':
                subLeft = tempStr;
                // '&' and '|' likewise skip two characters, matching "&&" and "||".
                subRight = expression.substring(currentIndex + 2);
                left = parse(subLeft);
                right = parse(subRight);
                return new AndNode(left, right);
            case '|':
                subLeft = tempStr;
                subRight = expression.substring(currentIndex + 2);
                left = parse(subLeft);
                right = parse(subRight);
                return new OrNode(left, right);
            default:
                throw new ExpressionFormatException("Something wrong on index [" + currentIndex + "]=" + expression.charAt(currentIndex));
        }
    }

    private static String preProcess(String express) {
        // Removes only the space character; tabs and newlines remain inside operands.
        return express.replaceAll(" ", "");
    }

    private static boolean isNumber(String express) {
        // Matches digits with an optional fractional part, such as "42" or "3.5"; "-2", ".5" and
        // "1e3" do not match.
        return express.matches("^\\d+(\\.\\d+)?$");
    }

    /**
     * Depth after reading each character: for "(a+b)*c" the values are 1,1,1,1,0,0,0, so '*' at
     * index 5 is at depth 0 and '+' is not.
     */
    private static byte[] generateValues(String express) {
        byte[] result = new byte[express.length()];
        byte tempResult = 0;
        char ch;
        for (int i = 0; i < express.length(); i++) {
            ch = express.charAt(i);
            switch (ch) {
                case '(':
                    tempResult++;
                    break;
                case ')':
                    tempResult--;
                    break;
            }
            result[i] = tempResult;
        }
        return result;
    }

    /**
     * Returns the index of the first operator in array order found at depth 0 and past index 0, or
     * -1; each operator is searched fully before the next.
     */
    private static int findNextIndex(String expression, byte[] values) {
        int currentPosition = 0;
        // Takes the leftmost depth-0 match, except '-' and '/' take the rightmost, so "5-3-1" parses
        // as (5-3)-1.
        for (int i = 0; i < operators.length; i++) {
            if (operators[i] == '-' || operators[i] == '/') {
                for (int j = expression.length() - 1; j > 0; j--) {
                    if (expression.charAt(j) == operators[i] && values[j] == 0)
                        return j;
                }
                continue;
            }
            while (true) {
                currentPosition = expression.indexOf(operators[i], currentPosition);
                // A match at index 0 or inside parentheses is passed over by stepping one past it
                // and searching again.
                if (currentPosition > 0 && values[currentPosition] == 0) {
                    return currentPosition;
                } else if (currentPosition == -1) {
                    // Reset so the next operator's search starts from the beginning of the text.
                    currentPosition = 0;
                    break;
                }
                currentPosition += 1;
            }
        }
        return -1;
    }

    private static String removeRedundantParentheses(String expression) throws ExpressionFormatException {
        // Needs a non-empty expression; an empty string, such as the right side of "a+", makes
        // charAt(0) throw StringIndexOutOfBoundsException.
        if (expression.charAt(0) == '(' || expression.charAt(expression.length() - 1) == ')') {
            int count = 0;
            for (int i = 0; i < expression.length(); i++) {
                char c = expression.charAt(i);
                if (c == '(')
                    count++;
                else if (c == ')')
                    count--;

                if (count < -1)
                    throw new ParenthesesException();
                else if (count == 0 && i != expression.length() - 1)
                    return expression;
            }
            // An unclosed pair, as in "((a)", ends with a nonzero depth and throws.
            if (count != 0) {
                throw new ParenthesesException();
            }
            // Strips every enclosing layer, one per recursive call.
            String inner = expression.substring(1, expression.length() - 1);
            return inner.startsWith("(") ? removeRedundantParentheses(inner) : inner;
        } else {
            return expression;
        }
    }
}
