package add.friend;

/**
 * Page 6 of the collected emotions panel.
 */
public class Face06 extends FacePage {

    public interface EmojiSelectListener {
        void onCollectedEmotionSelected(String filePath);
    }

    public Face06() {
        super(5);
    }

    @Override
    void select(String path) {
        if (getActivity() instanceof EmojiSelectListener) {
            ((EmojiSelectListener) getActivity()).onCollectedEmotionSelected(path);
        }
    }
}
