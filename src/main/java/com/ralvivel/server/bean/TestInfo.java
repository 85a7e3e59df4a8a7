/*
 * Health evaluation test model: test text, questions with weighted answer choices, the choices
 * picked last time, and score bands. The total stored through setWeight can be compared with each
 * Result band, whose ends are both inclusive. For a total of 12, a band of 10 to 15 matches and a
 * band of 16 to 20 does not. Every nested type is Serializable, so the whole tree can travel in
 * one extra.
 */
package com.ralvivel.server.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * One health evaluation test (hc_test_GetList reply, also cached locally as JSON). Serializable,
 * with all nested types, because the test screens pass it in extras.
 */
public class TestInfo implements Serializable {
	/**
	 * Numeric test id; stays 0 if the reply lacks it.
	 */
	private int testid;
	private String testcontent;
	private String instruction;
	/**
	 * Integer text; "0" means not taken. Parsed without a null check.
	 */
	private String score;
	/**
	 * The total score, set by the result screen.
	 */
	private int weight;
	/**
	 * Read from "questions_List" or "Questions_List".
	 */
	@SerializedName(value = "questions_List", alternate = { "Questions_List" })
	private List<Questions> questions_List;
	/**
	 * The choices picked the last time the test was taken.
	 */
	private List<hc_result> result_List;
	/**
	 * Score bands with their summary text.
	 */
	private List<Result> result_module_List;

	public int getTestid() {
		return testid;
	}

	public String getTestcontent() {
		return testcontent;
	}

	public String getInstruction() {
		return instruction;
	}

	/**
	 * Returns the raw text, e.g. "15" for a total of 15 or "0" for a test not yet taken; callers
	 * convert it.
	 */
	public String getScore() {
		return score;
	}

	/**
	 * The only setter on the test. The stored total has no getter here, but it is kept when the
	 * object is serialized into an extra.
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * Returns the list itself, filled from either JSON key by the annotation; null if neither key
	 * was present.
	 */
	public List<Questions> getQuestions_List() {
		return questions_List;
	}

	/**
	 * Each entry holds one choiceid; matching it against Answer.getChoiceid() finds the earlier
	 * picks.
	 */
	public List<hc_result> getResult_List() {
		return result_List;
	}

	public List<Result> getResult_module_List() {
		return result_module_List;
	}

	/**
	 * One question of a test.
	 */
	public static class Questions implements Serializable {
		private String title;
		private String instruction;
		/**
		 * "1" for single choice; must not be null.
		 */
		private String choosetype;
		/**
		 * The question's choices; null if the reply gave none.
		 */
		private List<Answer> answer_List;

		public String getTitle() {
			return title;
		}

		public String getInstruction() {
			return instruction;
		}

		public String getChoosetype() {
			return choosetype;
		}

		public List<Answer> getAnswer_List() {
			return answer_List;
		}

		/**
		 * One choice of a question.
		 */
		public static class Answer implements Serializable {
			private String questionid;
			/**
			 * The id that result_List entries refer back to.
			 */
			private int choiceid;
			/**
			 * The choice text shown beside the check box.
			 */
			private String choice;
			/**
			 * Points of this choice.
			 */
			private int weight;
			/**
			 * title, content and result are extra text attached to one choice; nothing here ties
			 * them to the score.
			 */
			private String title;
			private String content;
			private String result;

			public String getQuestionid() {
				return questionid;
			}

			public int getChoiceid() {
				return choiceid;
			}

			public String getChoice() {
				return choice;
			}

			public int getWeight() {
				return weight;
			}

			public String getTitle() {
				return title;
			}

			public String getContent() {
				return content;
			}

			public String getResult() {
				return result;
			}
		}
	}

	/**
	 * One score band, inclusive at both ends.
	 */
	public static class Result implements Serializable {
		/**
		 * Both ends are inclusive: with lowerscore 10 and upperscore 15, totals 10 through 15 all
		 * fall in this band.
		 */
		private int lowerscore;
		private int upperscore;
		/**
		 * Summary text for a total inside the band.
		 */
		private String instruction;

		public int getLowerscore() {
			return lowerscore;
		}

		public int getUpperscore() {
			return upperscore;
		}

		public String getInstruction() {
			return instruction;
		}
	}

	/**
	 * One previously picked choice.
	 */
	public static class hc_result implements Serializable {
		/**
		 * Matches an Answer's choiceid. The record holds no question id, so only the choiceid ties
		 * it to a question.
		 */
		private int choiceid;

		public int getChoiceid() {
			return choiceid;
		}
	}
}
