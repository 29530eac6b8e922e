/**
 * Supplies the jar folder ImageCache reads its image resource files from.
 */
public class ImageSource {

	/**
	 * 子类应重载此以指明图片绝对路径(在jar包)中.如"/images/",注意斜杠.
	 */
	public String getBasePath() {
		return "/images/";
	}
}
