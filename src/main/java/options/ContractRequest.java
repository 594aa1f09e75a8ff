/*
 * Builds a contract search request message of type "C" with request type "I". Each static factory
 * passes a subset of fields to one private builder. The builder always writes symbol and exchange,
 * and writes each other field only when it is non-empty, set or non-null. Callers cannot construct
 * a request directly.
 */
package options;

import util.Log2;
import utils.ObjectList;

import contract.OptionRight;
import contract.SecType;

import date.ExpiryDate;

import messages.FixMessageBuffer;
import messages.fix.FixTags;

public class ContractRequest extends FixMessageBuffer {
	
     /**
      * Private, so instances come only from the factories, which all go through buildRequest.
      */
     private ContractRequest() { 
        super( "C" );
        
        set( FixTags.REQUEST_TYPE.withValue( "I" ) ); 
	}
     
  	private static ContractRequest buildRequest(
  	        String search, String exchange, String secType, ExpiryDate expiry,
  	        Boolean returnExpired, String tradingClass, String right, String strikes, String strike,
  	        String filter, String underlyingSymbol, String localSymbol, String primaryExchange) {
   		ContractRequest req = new ContractRequest();
   		// init runs before any field is set on the new request.
   		req.init();
   		req.set( FixTags.SYMBOL.withValue( search ) );
   		req.set( FixTags.EXCHANGE.withValue( exchange ) );
   		if( Log2.isNotEmpty( secType ) ) {
   			req.set( FixTags.SEC_TYPE.withValue( secType ) );
   		} 
   		if( ExpiryDate.isSet( expiry ) ) {
   			req.set( FixTags.EXPIRY.withValue( ExpiryDate.format( expiry ) ) );
   		} 
		// Boolean rather than boolean: null leaves the tag out, true sends 1 and false sends 0.
		if( returnExpired != null ) {
			req.set( FixTags.RETURN_EXPIRED.withInt( returnExpired ? 1 : 0 ) );
		}
   		if( Log2.isNotEmpty( tradingClass ) ) {
   			req.set( FixTags.TRADING_CLASS.withValue( tradingClass ) );
   		} 
   		if( Log2.isNotEmpty( right ) ) {
   			req.set( FixTags.RIGHT.withValue( right ) );
   		} 
   		// A list of strikes goes under STRIKE and a single strike goes under STRIKE_PRICE; both
   		// may be sent together.
   		if( Log2.isNotEmpty( strikes ) ) {
   			req.set( FixTags.STRIKE.withValue( strikes ) );  
   		} 
   		if( Log2.isNotEmpty( strike ) ) {
   			req.set( FixTags.STRIKE_PRICE.withValue( strike ) ); 
   		} 
		// A filter of "All" is treated as no filter and left out.
		if( Log2.isNotEmpty( filter ) && ! "All".equals( filter ) ) {
   			req.set( FixTags.SEC_FILTER.withValue( filter ) );
   		}  
		if( Log2.isNotEmpty( underlyingSymbol ) ) {
   			req.set( FixTags.UNDERLYING_SYMBOL.withValue( underlyingSymbol ) ); 
   		}  
		if( Log2.isNotEmpty( localSymbol ) ) {
   			req.set( FixTags.LOCAL_SYMBOL.withValue( localSymbol ) ); 
   		}  
		if( Log2.isNotEmpty( primaryExchange ) ) {
   			req.set( FixTags.REQUEST_PRIMARY_EXCHANGE.withValue( primaryExchange ) ); 
   		}  
  		return req;  	 
  	}
  	
	public static ContractRequest createForAccount( String search, String exchange, String secType, String tradingClass, 
			ExpiryDate expiry, Boolean returnExpired, String filter, String underlyingSymbol ) { 
 		// Account search sends no right, strikes, single strike, local symbol or primary exchange.
 		return buildRequest( search, exchange, secType, expiry, returnExpired, tradingClass, 
 				null, null, null, filter, underlyingSymbol, null, null);
	}
	
  	public static ContractRequest create(String search, String exchange, String secType, ExpiryDate expiry,
  	        Boolean returnExpired, String strike, String localSymbol, String primaryExchange) {
		return buildRequest(search, exchange,  secType, expiry, 
				returnExpired, null, null, null,  strike, null, null, localSymbol, primaryExchange);
	}
  	
	/**
	 * Trading class, right and strikes are only sent for non-stock security types.
	 */
	public static ContractRequest createWithCombo( String search, String exchange, String secType, 
			ExpiryDate expiry, Boolean returnExpired, String tradingClass, OptionRight right, ObjectList strikes ) {
 		// Any secType that does not match the stock code counts as an option here. Stock requests
 		// drop trading class, right and strikes even when they are given.
 		boolean isOption = ! SecType.STOCK.matchesCode( secType );
 		return buildRequest( search, exchange, secType, expiry, returnExpired, 
 				isOption ? tradingClass : null, 
 				isOption && right != null ? right.getName() : null, 
 				isOption ? Log2.join( strikes, ",") : null , 
 				null, null, null, null, null);
	} 
	
	/**
	 * Minimal search by symbol and optional expiry; exchange is passed as null, and every other
	 * field is left out.
	 */
	public static ContractRequest createBasic( String search, ExpiryDate expiry) { 
 		return buildRequest(search, null,  null, expiry, 
				null, null, null, null,  null, null, null, null, null);
	}
}
