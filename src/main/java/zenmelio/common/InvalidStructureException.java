package zenmelio.common;

/**
 * XMLの構造が正しくない
 * Thrown when an XML element is not the structure that is expected.
 *
 */
public class InvalidStructureException extends Exception {
	public InvalidStructureException(){
		super();
	}
	public InvalidStructureException(String message){
		super(message);
	}
}
