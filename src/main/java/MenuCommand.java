/** A yes/no prompt of state 111: its text, its two soft-key labels and what a key does. */
interface MenuCommand {
    String getPromptText();

    String getPositiveLabel();

    String getNegativeLabel();

    /**
     * Gets each key code with whether it went down.
     */
    void onChoice(int keyCode, boolean pressed);
}
