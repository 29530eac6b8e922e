/**
 * Exit confirmation: pressing key code -7 moves the screen to state 4 and key code -6 moves it to
 * state 3. Releases and other keys do nothing, and the prompt and labels are fixed strings.
 */
final class ExitCommand implements MenuCommand {

    private EffectLayer screen;

    ExitCommand(EffectLayer page) {
        screen = page;
    }

    public final String getPromptText() {
        return "是否确定退出?";
    }

    public final void onChoice(int keyCode, boolean pressed) {
        if (pressed) {
            switch (keyCode) {
            case -7:
                screen.setState(4);
                break;
            case -6:
                screen.setState(3);
                break;
            default:
                break;
            }
        }
    }

    public final String getNegativeLabel() {
        return "否";
    }

    public final String getPositiveLabel() {
        return "是";
    }

}
