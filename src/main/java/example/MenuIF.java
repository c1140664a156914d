package example;

/**
 * CMP-Test Menu 작성시 사용되는 인터페이스 클래스
 */
public interface MenuIF {
	/**
	 * Text shown for the menu entry, spelled as declared.
	 */
	public String getLable();
	/**
	 * Runs the entry; any failure is passed to the caller.
	 */
	public void doIt() throws Exception;
}
