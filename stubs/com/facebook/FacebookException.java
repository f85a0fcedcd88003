// Stand-in for the Facebook SDK's FacebookException: the error a callback's onError gets.
package com.facebook;

public class FacebookException extends RuntimeException
{
}
