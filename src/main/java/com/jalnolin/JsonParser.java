/*
 * Parses JSON text into nested Map and List containers with a token-driven state machine.
 * parseText and parseTextWith wrap a string in a reader, and parseReader pulls tokens one at a
 * time through readToken, switching on the current state and the token kind. Two local stacks move
 * in step: one holds open states, the other holds the open containers and any pending object keys.
 * A closing token pops both, and nextState then resumes the enclosing state. setInput must run
 * before parsing so the lexer and state start clean; a bad token sequence, or input that ends
 * before the top value is complete, raises NetworkException with the lexer position.
 */
package com.jalnolin;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JsonParser {
	/**
	 * Shared by every parse on this instance; setInput points it at the new reader.
	 */
	public Lexer lexer = new Lexer(null);
	public Token token = null;
	public int state = 0;
	public LinkedList valueStack;

	/**
	 * Returns the factory's list, or a new AlertList when the factory or its result is null, so
	 * the result is never null.
	 */
	public final List createArray(ContainerFactory containerFactory) {
		if(containerFactory == null){
			return new AlertList();
		}
		List array= containerFactory.createArrayContainer();
		if(array == null){
			return new AlertList();
		}
		return array;
	}

	/**
	 * Returns the factory's map, or a new ParamMap when the factory or its result is null, so the
	 * result is never null.
	 */
	public final Map createObject(ContainerFactory containerFactory) {
		if(containerFactory == null){
			return new ParamMap();
		}
		Map map = containerFactory.createObjectContainer();
		if(map == null){
			return new ParamMap();
		}
		return map;
	}

	public int getPosition() {
		return lexer.getPosition();
	}

	public final void readToken() throws NetworkException, IOException {
		token = lexer.nextToken();
		// A null token becomes kind -1, which the loop treats as end of input, so later switches
		// never see a null token.
		if(token == null){
			token = new Token(-1,null);
		}
	}

	// States: 0 = start, 1 = finished, 2 = inside object, 3 = inside array, 4 = object value expected
	public Object parseReader(Reader in, ContainerFactory containerFactory) throws
	NetworkException, IOException {
		setInput(in);
		LinkedList statusStack = new LinkedList();
		LinkedList valueStack = new LinkedList();
		do
		{
			readToken();
			switch(state) {
			case 0:
				switch(token.kind) {
				// A bare value at the top level completes the parse; state 1 then accepts nothing
				// but end of input.
				case 0:
					state = 1;
					statusStack.addFirst(new Integer(1));
					valueStack.addFirst(token.value);
					break;

				case 1:
					state = 2;
					statusStack.addFirst(new Integer(2));
					Map newObject = createObject(containerFactory);
					valueStack.addFirst(newObject);
					break;

				case 3:
					state = 3;
					statusStack.addFirst(new Integer(3));
					List newArray = createArray(containerFactory);
					valueStack.addFirst(newArray);
					break;

				default:
					state = -1;
					break;
				}
				break;

			case 1:
				// For example, "5 6" reads 5, moves to state 1, then reads 6 here and throws
				// instead of returning.
				if(token.kind == -1){
					return valueStack.removeFirst();
				}

				throw new NetworkException(getPosition(), 1,token);

			case 2:
				switch(token.kind) {
				case 0:
					// Keys must be strings. The key is pushed above its map so that state 4 can
					// pop it when the value arrives.
					if(token.value instanceof String){
						String key = (String)token.value;
						valueStack.addFirst(key);
						state = 4;
						statusStack.addFirst(new Integer(4));
					}
					else{
						state = -1;
					}
					break;

				case 2:
					// When a container closes, a size above one means an enclosing container lies
					// below it, so both stacks pop back to it. For "{}" the map is alone on the
					// stack, so state becomes 1, and the end token then returns it.
					if(valueStack.size() > 1) {
						statusStack.removeFirst();
						valueStack.removeFirst();
						state = nextState(statusStack);
					}
					else{
						state = 1;
					}
					break;

				case 5:
					break;

				default:
					state = -1;
					break;
				}
				break;

			case 4:
				switch(token.kind) {
				case 0: {
					// Pops the pending-key state and the key, stores the value in the map now on
					// top, and resumes the object state left underneath.
					statusStack.removeFirst();
					String key = (String)valueStack.removeFirst();
					Map parent = (Map)valueStack.getFirst();
					parent.put(key,token.value);
					state = nextState(statusStack);
					break;
				}

				// The key's state entry is replaced by the nested map's object state, so the
				// parent map stays underneath until the nested map closes.
				case 1: {
					statusStack.removeFirst();
					String key = (String)valueStack.removeFirst();
					Map parent = (Map)valueStack.getFirst();
					Map newObject = createObject(containerFactory);
					parent.put(key,newObject);
					state = 2;
					statusStack.addFirst(new Integer(2));
					valueStack.addFirst(newObject);
					break;
				}

				case 3: {
					statusStack.removeFirst();
					String key = (String)valueStack.removeFirst();
					Map parent = (Map)valueStack.getFirst();
					List newArray = createArray(containerFactory);
					parent.put(key,newArray);
					state = 3;
					statusStack.addFirst(new Integer(3));
					valueStack.addFirst(newArray);
					break;
				}

				case 6:
					break;

				default:
					state = -1;
					break;
				}
				break;

			case 3:
			{
				switch(token.kind) {
				// Array elements are appended to the list on top; the state does not change.
				case 0: {
					List val = (List)valueStack.getFirst();
					val.add(token.value);
					break;
				}

				case 1: {
					List val = (List)valueStack.getFirst();
					Map newObject = createObject(containerFactory);
					val.add(newObject);
					state = 2;
					statusStack.addFirst(new Integer(2));
					valueStack.addFirst(newObject);
					break;
				}

				case 3: {
					List val = (List)valueStack.getFirst();
					List newArray = createArray(containerFactory);
					val.add(newArray);
					state = 3;
					statusStack.addFirst(new Integer(3));
					valueStack.addFirst(newArray);
					break;
				}

				case 4:
					if(valueStack.size() > 1) {
						statusStack.removeFirst();
						valueStack.removeFirst();
						state = nextState(statusStack);
					}
					else{
						state = 1;
					}
					break;

				case 5:
					break;

				default:
					state = -1;
					break;
				}
			}
			break;

			default:
				state = -1;
				break;
			}
			if(state == -1){
				throw new NetworkException(getPosition(), 1,token);
			}

		}while(token.kind != -1);
		// Input ending inside an open container, such as "[1", leaves the loop here and throws.
		throw new NetworkException(getPosition(), 1,token);

	}

	public Object parseText(String text) throws NetworkException {
		return parseTextWith(text,null);
	}

	public Object parseTextWith(String text, ContainerFactory containerFactory) throws NetworkException {
		StringReader reader = new StringReader(text);
		try {
			return parseReader(reader, containerFactory);
		} catch(IOException iOException) {
			// Reader failures carry position -1 and code 2, while syntax errors use code 1.
			throw new NetworkException(-1, 2,iOException);
		}

	}

	public final int nextState(LinkedList statusStack) {
		// Peeks without popping. An empty stack yields -1, which parseReader rejects.
		if(statusStack.size() == 0){
			return -1;
		}
		Integer result = (Integer)statusStack.getFirst();
		return result;
	}

	/**
	 * Leaves the lexer alone; setInput resets it before calling this.
	 */
	public void reset() {
		token = null;
		state = 0;
		valueStack = null;
	}

	public void setInput(Reader in) {
		lexer.reset(in);
		reset();
	}


}
