import java.io.IOException;

/**
 * Confirmation for returning to the world map: key code -7 moves the screen to state 5, and key
 * code -6 saves the game and then selects stage -1.
 */
final class ReturnMapCommand implements MenuCommand {

    private EffectLayer screen;

    ReturnMapCommand(EffectLayer page) {
        screen = page;
    }

    public final String getPromptText() {
        return "是否返回大地图?";
    }

    public final void onChoice(int keyCode, boolean pressed) {
        if (pressed) {
            switch (keyCode) {
            case -7:
                screen.setState(5);
                break;
            case -6:
                // Saving comes first. If it throws, the stack trace is printed and onStageSelected
                // is skipped, so the screen does not change.
                try {
                    Config.saveGame();
                    screen.onStageSelected(-1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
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
