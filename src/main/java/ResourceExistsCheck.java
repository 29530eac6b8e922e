/**
 * Condition that holds once the game's namedObjects table has an entry under the given name.
 */
public final class ResourceExistsCheck implements Condition {

    private String name;
    private Config game;

    public ResourceExistsCheck(Config game, String name) {
        this.name = name;
        this.game = game;
    }

    public final boolean isSatisfied() {
        return game.namedObjects.containsKey(name);
    }
}
