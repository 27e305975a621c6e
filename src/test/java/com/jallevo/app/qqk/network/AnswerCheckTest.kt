/*
 * Checks how a practice question judges its answer for each type code and whether it yields a
 * record. Each case builds a question from JSON with Gson, so the test goes through the same
 * parsing as a server answer. Type "1" matches the letter exactly, type "5" needs the same set of
 * letters in any order, and type "4" ignores surrounding whitespace.
 */
package com.jallevo.app.qqk.network

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** How an answer is judged for each question type, and the record a judged answer leaves. */
class AnswerCheckTest {
    /**
     * The arguments go into the JSON unescaped, so they must not contain quotes or backslashes.
     */
    private fun question(type: String, answer: String, userAnswer: String) = Gson().fromJson(
        """{"id":"9","type":"$type","answer":"$answer","user_answer":"$userAnswer"}""", ExerciseQuestionResponse::class.java
    )

    @Test
    fun singleChoiceMatchesTheLetter() {
        assertTrue(question("1", "D", "D").isRight)
        assertFalse(question("1", "D", "A").isRight)
    }

    @Test
    fun multipleChoiceNeedsAllLettersInAnyOrder() {
        assertTrue(question("5", "ABD", "DBA").isRight)
        assertFalse(question("5", "ABD", "AB").isRight)
        // An extra letter fails just as a missing one does: "ABCD" against "ABD".
        assertFalse(question("5", "ABD", "ABCD").isRight)
    }

    @Test
    fun typedAnswerIgnoresSurroundingSpaceOnly() {
        assertTrue(question("4", "行", " 行 ").isRight)
        assertFalse(question("4", "行", "散").isRight)
    }

    @Test
    fun anUnansweredQuestionIsNeitherRightNorRecorded() {
        // An answer of only spaces counts as no answer.
        val blank = question("1", "A", "  ")
        assertFalse(blank.isAnswered)
        assertFalse(blank.isRight)
        assertNull(blank.toRecord())
        // An answered but wrong question still gives a record, with `right` set to "0".
        assertEquals("0", question("5", "AB", "A").toRecord()!!.right)
    }
}
