/*
 * Holds one help-list question with its answer, an index and an active flag, all set and read back
 * unchanged.
 */
package app.model;

/**
 * One question of the help list.
 */
public class Profile {
    private String answer;
    private String question;
    private int index;
    /**
     * Starts false, so a new question reports inactive until setActive(true) is called.
     */
    private boolean active;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
