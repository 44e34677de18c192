/*
 * Checks QuestionMaker papers for each grade against format patterns, then checks that a user
 * never gets a repeated expression and that saved papers reload. The last test drives PrimaryMaker
 * with fixed operands and operator picks, so its discard-and-retry path can be traced exactly.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import org.junit.jupiter.api.Test;

class QuestionMakerTest {
    private final QuestionMaker maker = new QuestionMaker();

    /**
     * This shared check asserts that every paper has 20 questions. Each question's text must wrap
     * its expression, and its four options must be lettered "A. " through "D. " with the answer
     * index inside that range.
     */
    private List<Question> paper(Grade grade, String email, String pattern) {
        List<Question> questions = maker.makeQuestions(grade, 20, email);
        assertEquals(20, questions.size());
        for (Question question : questions) {
            assertTrue(question.getExpression().matches(pattern), question.getExpression());
            assertEquals("计算： " + question.getExpression() + " = ? ", question.getText());
            String[] options = question.getOptions();
            assertEquals(4, options.length);
            for (int i = 0; i < 4; i++) {
                assertTrue(options[i].startsWith((char) ('A' + i) + ". "), options[i]);
            }
            assertTrue(question.getAnswer() >= 0 && question.getAnswer() < 4);
        }
        return questions;
    }

    @Test
    void primaryPaperHasIntegersAndNonNegativeAnswers() {
        for (Question question : paper(Grade.primary, "primary@test", "(\\( )?\\d+( \\))?( [-+*/] (\\( )?\\d+( \\))?)+")) {
            String right = question.getOptions()[question.getAnswer()];
            // substring(3) drops the "A. " style prefix before the value is parsed.
            assertTrue(Double.parseDouble(right.substring(3)) >= 0, question.getText());
        }
    }

    @Test
    void middlePaperHasSquareOrRootInEachQuestion() {
        paper(Grade.middle, "middle@test", ".*(\\^2|√).*");
    }

    @Test
    void highPaperHasTrigFunctionInEachQuestion() {
        paper(Grade.high, "high@test", ".*(sin|cos|tan)\\(\\d+\\).*");
    }

    @Test
    void papersOfOneUserAreSavedAndNeverRepeat() throws Exception {
        // The nanoTime suffix gives an empty folder, so only these two papers are in it.
        String email = "user" + System.nanoTime() + "@test";
        List<Question> first = maker.makeQuestions(Grade.middle, 10, email);
        List<Question> second = maker.makeQuestions(Grade.middle, 10, email);

        Set<String> all = new HashSet<>();
        first.forEach(question -> all.add(question.getExpression()));
        for (Question question : second) {
            assertFalse(all.contains(question.getExpression()), question.getExpression());
            all.add(question.getExpression());
        }

        // 两份试卷都按编号保存，下次出题时都被读作已出过的题
        for (File file : new File("questions", email).listFiles()) {
            // Saved file names must be six digit groups joined by hyphens, ending in .txt.
            assertTrue(file.getName().matches("\\d{4}(-\\d{2}){5}\\.txt"), file.getName());
        }
        // loadQuestions is private, so it is reached by reflection; the set it reads back must
        // equal every expression from both papers.
        Method load = QuestionMaker.class.getDeclaredMethod("loadQuestions", String.class);
        load.setAccessible(true);
        assertEquals(all, load.invoke(maker, email));
    }

    @Test
    void primaryMakerRejectsNegativeStep() {
        // 2 - ( 1 * 8 ) + 20 中间得 -6，要丢弃，换成 20 + 2；3 - 8 要换成 8 - 3
        int[][] operandSets = {{2, 1, 8, 20}, {20, 2}, {3, 8}};
        int[] ops = {1, 2, 0, 0, 1};
        // The stub feeds one operand set per call, and the first call alone brackets positions 1
        // to 2.
        PrimaryMaker primary = new PrimaryMaker("primary", "", "") {
            int call = 0;

            @Override
            public void getRandom() {
                operands = operandSets[call].clone();
                operandCount = operands.length;
                parenStart = call == 0 ? 1 : -1;
                parenEnd = call == 0 ? 2 : -1;
                call++;
            }
        };
        // nextInt ignores its bound and returns ops in order, five values across the three
        // generated expressions; a sixth call would run off the array.
        primary.random = new Random() {
            int next = 0;

            @Override
            public int nextInt(int bound) {
                return ops[next++];
            }
        };
        // The first call's expression is rejected, so the method returns the retry, 20 + 2; the
        // next call returns its reversed subtraction.
        assertEquals("20 + 2", primary.makeOneQuestion());
        assertEquals("8 - 3", primary.makeOneQuestion());
    }
}
