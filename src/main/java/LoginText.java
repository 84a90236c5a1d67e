class LoginText {
}
